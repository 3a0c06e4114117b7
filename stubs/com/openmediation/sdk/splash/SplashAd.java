package com.openmediation.sdk.splash;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.openmediation.sdk.core.OmManager;

/**
 * Part of the ad network stand-in (see OmManager): an orange splash that fills its container and
 * is dismissed when its countdown ends.
 */
public class SplashAd {
    public static final long COUNTDOWN_MILLIS = 5000;
    private static SplashAdListener listener;
    private static boolean ready;

    public static void setSplashAdListener(SplashAdListener splashAdListener) {
        listener = splashAdListener;
    }

    public static void setLoadTimeout(long timeoutMillis) {
        // The stand-in answers a load at once, within any timeout.
    }

    public static void loadAd() {
        OmManager.load(null, () -> {
            ready = true;
            listener.onSplashAdLoad();
        }, error -> listener.onSplashAdFailed(error));
    }

    public static boolean isReady() {
        return ready;
    }

    public static void showAd(ViewGroup container) {
        SplashAdListener shown = listener;
        if (!ready) {
            shown.onSplashAdShowFailed("no splash ad ready");
            return;
        }
        ready = false;
        View adView = OmManager.newAdView(container.getContext(), Color.rgb(230, 120, 0), 0, 0);
        adView.setOnClickListener(v -> shown.onSplashAdClicked());
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown.onSplashAdShowed();
        OmManager.postDelayed(shown::onSplashAdDismissed, COUNTDOWN_MILLIS);
    }
}
