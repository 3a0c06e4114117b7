package com.openmediation.sdk.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.openmediation.sdk.core.OmManager;

/** Part of the ad network stand-in (see OmManager): a 320x50 banner, blue. */
public class BannerAd {
    private final Activity activity;
    private final String adUnitId;
    private final BannerAdListener listener;
    private View adView;

    public BannerAd(Activity activity, String adUnitId, BannerAdListener listener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAd() {
        OmManager.load(adUnitId, () -> {
            adView = OmManager.newAdView(activity, Color.rgb(25, 90, 200), 320, 50);
            adView.setOnClickListener(v -> listener.onAdClicked());
            listener.onAdReady(adView);
        }, listener::onAdFailed);
    }

    public void destroy() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
