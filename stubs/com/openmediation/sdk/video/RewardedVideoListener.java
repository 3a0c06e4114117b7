package com.openmediation.sdk.video;

import com.openmediation.sdk.interstitial.InterstitialAdListener;

/** Part of the ad network stand-in (see OmManager). */
public interface RewardedVideoListener extends InterstitialAdListener {
    void onAdRewarded();
}
