package com.openmediation.sdk.floating;

/** Part of the ad network stand-in (see OmManager). */
public interface FloatingAdListener {
    void onAdLoaded();

    void onAdLoadFailed(String error);

    void onAdShowed();

    void onAdClosed();
}
