package com.openmediation.sdk.video;

import android.graphics.Color;

import com.openmediation.sdk.interstitial.InterstitialAd;

/**
 * Part of the ad network stand-in (see OmManager): a green full-screen video that earns its
 * reward when it plays through; closed midway by a tap, it earns none.
 */
public class RewardedVideoAd extends InterstitialAd {

    public RewardedVideoAd(String adUnitId, RewardedVideoListener listener) {
        super(adUnitId, listener, Color.rgb(20, 140, 60));
    }

    @Override
    protected void onPlayedThrough() {
        ((RewardedVideoListener) listener).onAdRewarded();
    }
}
