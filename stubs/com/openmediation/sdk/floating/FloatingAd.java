package com.openmediation.sdk.floating;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.openmediation.sdk.core.OmManager;

/**
 * Part of the ad network stand-in (see OmManager): a small red square over the activity, at the
 * place asked, closed by tapping it.
 */
public class FloatingAd {
    private final Activity activity;
    private final FloatingAdListener listener;
    private boolean ready;
    private View adView;

    public FloatingAd(Activity activity, FloatingAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        OmManager.load(null, () -> {
            ready = true;
            listener.onAdLoaded();
        }, listener::onAdLoadFailed);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(int x, int y) {
        ready = false;
        adView = OmManager.newAdView(activity, Color.rgb(200, 30, 30), 64, 64);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.leftMargin = x;
        params.topMargin = y;
        adView.setOnClickListener(v -> {
            destroy();
            listener.onAdClosed();
        });
        activity.addContentView(adView, params);
        listener.onAdShowed();
    }

    public void destroy() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
