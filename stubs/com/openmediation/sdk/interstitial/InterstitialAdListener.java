package com.openmediation.sdk.interstitial;

/** Part of the ad network stand-in (see OmManager). */
public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdLoadFailed(String error);

    void onAdShowed();

    void onAdShowFailed(String error);

    void onAdClosed();
}
