/*
 * Starts the ad network and runs the interstitial and reward video through load, show and close,
 * reporting each step as an action. initAds reads the unit ids and the splash token from
 * AdsPrefers, and both ad objects are created, with their first loads, only once the network
 * reports success. Each close sends its close or complete action and then requests the next ad at
 * once, so each unit is kept loading. Each open adds to a stored total and a daily count, and
 * initAds first calls refreshDate so the daily counts start from the current day. The listener has
 * to be set before initAds to receive the init actions. Before a successful start the has* checks
 * answer false, and a reward show reports a play error.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.interstitial.InterstitialAd;
import com.openmediation.sdk.interstitial.InterstitialAdListener;
import com.openmediation.sdk.video.RewardedVideoAd;
import com.openmediation.sdk.video.RewardedVideoListener;
import com.priletec.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the ad network with the ad unit ids stored in AdsPrefers, loads and shows the
 * interstitial and the reward video, and turns each network callback into an AdsState action for
 * mAdsStateChangeListener. Subclasses add the Unity message and the analytics event to the
 * interstitial and reward callbacks; the banner's are sent here.
 */
public abstract class BaseAdsEvent {
    /**
     * Used only by log(), which writes nothing unless the debug flag from initAds is set.
     */
    private static final String TAG = "KKAds";

    /**
     * action is one of the AdsState constants; Message carries the network's error text on
     * failures and "" otherwise.
     */
    public interface AdsStateChangeListener {
        void onAdsStateChange(String action, String Message);
    }

    /**
     * While this is null, notifyStateChange drops every action, but reportEvent still reaches
     * Unity and analytics.
     */
    protected AdsStateChangeListener mAdsStateChangeListener;
    protected String mBannerId;
    protected String splashAdjustToken;
    /**
     * Set only in initAds; the banner, interstitial and reward open hooks pass it to AdsPrefers,
     * so they depend on initAds having run.
     */
    private Context mContext;
    private boolean mDebug;
    /**
     * Becomes true only in onInitSucceed; a failed start leaves it false.
     */
    private boolean mInitAds;
    private String mInterstitialId;
    private String mRewardId;
    /**
     * Stays null until the network start succeeds, which is why every use below checks for null
     * first.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    // set when the reward video plays through, read when it closes
    private boolean mRewarded;

    void setAdsStateChangeListener(AdsStateChangeListener listener) {
        mAdsStateChangeListener = listener;
    }

    void initAds(Activity activity, boolean isDebug) {
        // Keeps the application context rather than the activity, so the stored context does not
        // keep the calling activity alive.
        mContext = activity.getApplicationContext();
        mDebug = isDebug;
        // Must run before any impression is counted, so that a stored day older than today has its
        // daily counts reset first.
        AdsPrefers.refreshDate(mContext);
        mBannerId = AdsPrefers.getAdBannerId(mContext);
        splashAdjustToken = AdsPrefers.getStringByKey(mContext, AdsPrefers.AD_SPLASH_ADJUST_TOKEN);
        mInterstitialId = AdsPrefers.getAdInterstitialId(mContext);
        mRewardId = AdsPrefers.getAdRewardId(mContext);
        log("广告初始化");
        Analytics.instance().logThinkingDataAdsEvent(AdsState.INIT_ADS, null);
        // The three ids go to the network in banner, interstitial and reward order; an empty
        // stored id still goes in, and its later load fails with "unknown ad unit: " followed by
        // the empty id.
        OmManager.getInstance().init(mContext, new String[]{mBannerId, mInterstitialId, mRewardId}, new OmManager.InitCallback() {
            @Override
            public void onSuccess() {
                onInitSucceed();
            }

            @Override
            public void onError(String message) {
                onInitFailed(message);
            }
        });
    }

    /**
     * The success flag and INIT_SUCCEED come before the ad objects are built, so a listener sees
     * init succeed before any load result arrives.
     */
    protected void onInitSucceed() {
        mInitAds = true;
        log("广告初始化成功");
        notifyStateChange(AdsState.INIT_SUCCEED, "");
        reportEvent(AdsState.INIT_SUCCEED, null);
        // A failed show only writes a debug line; the listener gets nothing, and no reload is
        // requested because the ad was never closed.
        mInterstitialAd = new InterstitialAd(mInterstitialId, new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                onInterstitialLoaded();
            }

            @Override
            public void onAdLoadFailed(String error) {
                onInterstitialLoadedFailed(error);
            }

            @Override
            public void onAdShowed() {
                onInterstitialOpen();
            }

            @Override
            public void onAdShowFailed(String error) {
                log("插屏播放失败 " + error);
            }

            @Override
            public void onAdClosed() {
                // The close is reported first and the reload follows, so after one show the
                // listener sees INTERSTITIAL_CLOSE and then INTERSTITIAL_LOADED once the new ad
                // arrives.
                onInterstitialClose();
                mInterstitialAd.loadAd();
            }
        });
        // First load; after this only onAdClosed requests more.
        mInterstitialAd.loadAd();
        mRewardedVideoAd = new RewardedVideoAd(mRewardId, new RewardedVideoListener() {
            @Override
            public void onAdRewarded() {
                mRewarded = true;
            }

            @Override
            public void onAdLoaded() {
                onRewardVideoLoaded();
            }

            @Override
            public void onAdLoadFailed(String error) {
                onRewardVideoLoadedFailed(error);
            }

            @Override
            public void onAdShowed() {
                mRewarded = false;
                onRewardVideoOpen();
            }

            @Override
            public void onAdShowFailed(String error) {
                onRewardVideoPlayFailed(error);
            }

            @Override
            public void onAdClosed() {
                // Exactly one of the two actions fires per close. A play that reached the reward
                // gives REWARD_COMPLETE; a play tapped shut before the reward gives REWARD_CLOSE.
                if (mRewarded) {
                    onRewardVideoComplete();
                } else {
                    onRewardVideoClose();
                }
                // Reloads after either outcome so the next hasRewardVideo can turn true again.
                mRewardedVideoAd.loadAd();
            }
        });
        mRewardedVideoAd.loadAd();
    }

    /**
     * mInitAds stays false and both ad objects stay null, so hasInterstitial and hasRewardVideo
     * return false and showRewardVideo reports a play error.
     */
    protected void onInitFailed(String error) {
        log("广告初始化失败 " + error);
        notifyStateChange(AdsState.INIT_FAIL, error);
        reportEvent(AdsState.INIT_FAIL, error);
    }

    boolean hasInitAds() {
        return mInitAds;
    }

    boolean hasInterstitial(Activity activity) {
        // True only after a successful start and once the network reports the interstitial ready;
        // the activity argument is not read.
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    void showInterstitial(Activity activity) {
        // Called on the main thread, runOnUiThread runs the block at once; from any other thread
        // it is posted. INTERSTITIAL_SHOW is sent even when there is no ad object to show.
        activity.runOnUiThread(() -> {
            onInterstitialTrigger();
            if (mInterstitialAd != null) {
                mInterstitialAd.showAd(activity);
            }
        });
    }

    boolean hasRewardVideo(Activity activity) {
        return mRewardedVideoAd != null && mRewardedVideoAd.isReady();
    }

    /**
     * rewardType only goes into the debug log; it does not affect which ad is shown.
     */
    void showRewardVideo(Activity activity, String rewardType) {
        activity.runOnUiThread(() -> {
            onRewardVideoTrigger();
            log("激励广告类型 " + rewardType);
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.showAd(activity);
            } else {
                // Before a successful start the caller still gets an answer, as REWARD_PLAY_ERROR
                // with this message, rather than nothing.
                onRewardVideoPlayFailed("ads not initialized");
            }
        });
    }

    protected void log(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    protected void notifyStateChange(String action, String message) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange(action, message);
        }
    }

    /**
     * Sends the action to Unity and to analytics, with the error as errorCode where there is one.
     */
    protected void reportEvent(String action, String error) {
        // Stays null when there is no error, so analytics tracks the action with no properties.
        JSONObject object = null;
        if (error != null) {
            object = new JSONObject();
            try {
                object.put(AdsState.ERROR_CODE, error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AdsCallbackCenter.sendMessageToEngine(action);
        Analytics.instance().logThinkingDataAdsEvent(action, object);
    }

    protected void onBannerLoaded() {
        log("banner加载成功");
        notifyStateChange(AdsState.BANNER_LOADED, "");
        reportEvent(AdsState.BANNER_LOADED, null);
    }

    protected void onBannerImpression() {
        // Adds one to the stored banner count and then sends the analytics user property
        // BANNER_IM_TIMES with 1 as an increment; after a first impression both read 1.
        AdsPrefers.addBannerImpressionTimes(mContext);
        notifyStateChange(AdsState.BANNER_IMPRESSION, "");
        reportEvent(AdsState.BANNER_IMPRESSION, null);
        JSONObject object = new JSONObject();
        try {
            object.put(AdsState.BANNER_IM_TIMES, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataAdsUserAdd(object);
    }

    protected void onBannerLoadedFailed(String error) {
        log("banner加载失败 " + error);
        notifyStateChange(AdsState.BANNER_FAILED, error);
        reportEvent(AdsState.BANNER_FAILED, error);
    }

    protected void onBannerClick() {
        notifyStateChange(AdsState.BANNER_CLICK, "");
        reportEvent(AdsState.BANNER_CLICK, null);
    }

    protected void onInterstitialLoadedFailed(String error) {
        // The interstitial and reward hooks from here down only notify the listener.
        notifyStateChange(AdsState.INTERSTITIAL_FAILED, error);
    }

    protected void onInterstitialLoaded() {
        notifyStateChange(AdsState.INTERSTITIAL_LOADED, "");
    }

    protected void onInterstitialTrigger() {
        notifyStateChange(AdsState.INTERSTITIAL_SHOW, "");
    }

    protected void onInterstitialOpen() {
        // Adds to both the running total and today's count on each open; the daily count is the
        // one refreshDate clears when the day changes.
        AdsPrefers.addInterstitialImpressionTimes(mContext);
        AdsPrefers.addInterstitialImpressionInDay(mContext);
        notifyStateChange(AdsState.INTERSTITIAL_OPEN, "");
    }

    protected void onInterstitialClick() {
        notifyStateChange(AdsState.INTERSTITIAL_CLICK, "");
    }

    protected void onInterstitialClose() {
        notifyStateChange(AdsState.INTERSTITIAL_CLOSE, "");
    }

    protected void onRewardVideoLoadedFailed(String error) {
        notifyStateChange(AdsState.REWARD_FAILED, error);
    }

    protected void onRewardVideoLoaded() {
        notifyStateChange(AdsState.REWARD_LOADED, "");
    }

    protected void onRewardVideoTrigger() {
        notifyStateChange(AdsState.REWARD_SHOW, "");
    }

    protected void onRewardVideoOpen() {
        // Counted on open, not on completion, so a video tapped shut midway still adds one to both
        // counts.
        AdsPrefers.addRewardVideoImpressionTimes(mContext);
        AdsPrefers.addRewardVideoImpressionInDay(mContext);
        notifyStateChange(AdsState.REWARD_OPEN, "");
    }

    protected void onRewardVideoClick() {
        notifyStateChange(AdsState.REWARD_CLICK, "");
    }

    protected void onRewardVideoClose() {
        notifyStateChange(AdsState.REWARD_CLOSE, "");
    }

    protected void onRewardVideoComplete() {
        notifyStateChange(AdsState.REWARD_COMPLETE, "");
    }

    protected void onRewardVideoPlayFailed(String error) {
        notifyStateChange(AdsState.REWARD_PLAY_ERROR, error);
    }
}
