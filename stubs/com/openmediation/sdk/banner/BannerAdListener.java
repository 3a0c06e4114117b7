package com.openmediation.sdk.banner;

import android.view.View;

/** Part of the ad network stand-in (see OmManager). */
public interface BannerAdListener {
    void onAdReady(View adView);

    void onAdFailed(String error);

    void onAdClicked();
}
