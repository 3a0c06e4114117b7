package com.openmediation.sdk.splash;

/** Part of the ad network stand-in (see OmManager). */
public interface SplashAdListener {
    void onSplashAdLoad();

    void onSplashAdShowed();

    void onSplashAdShowFailed(String error);

    void onSplashAdFailed(String error);

    void onSplashAdClicked();

    void onSplashAdDismissed();

    void onSplashAdTick(long millisUntilFinished);
}
