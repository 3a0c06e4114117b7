package com.openmediation.sdk.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.openmediation.sdk.core.OmManager;

/**
 * Part of the ad network stand-in (see OmManager): a purple full-screen ad that plays for
 * PLAY_MILLIS and then closes; a tap closes it midway.
 */
public class InterstitialAd {
    public static final long PLAY_MILLIS = 5000;
    private final String adUnitId;
    protected final InterstitialAdListener listener;
    private final int color;
    private boolean ready;
    private View adView;

    public InterstitialAd(String adUnitId, InterstitialAdListener listener) {
        this(adUnitId, listener, Color.rgb(120, 40, 160));
    }

    protected InterstitialAd(String adUnitId, InterstitialAdListener listener, int color) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        this.color = color;
    }

    public void loadAd() {
        OmManager.load(adUnitId, () -> {
            ready = true;
            listener.onAdLoaded();
        }, listener::onAdLoadFailed);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (!ready) {
            listener.onAdShowFailed("no ad ready");
            return;
        }
        ready = false;
        View shown = OmManager.newAdView(activity, color, 0, 0);
        adView = shown;
        shown.setOnClickListener(v -> close(shown, false));
        activity.addContentView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShowed();
        OmManager.postDelayed(() -> close(shown, true), PLAY_MILLIS);
    }

    private void close(View shown, boolean playedThrough) {
        if (adView != shown) {
            return;
        }
        adView = null;
        ((ViewGroup) shown.getParent()).removeView(shown);
        if (playedThrough) {
            onPlayedThrough();
        }
        listener.onAdClosed();
    }

    protected void onPlayedThrough() {
    }
}
