/*
 * Connects the OpenMediation splash, banner and floating ad SDKs to the game engine and analytics
 * through one shared instance, which instance() creates on first use. It extends BaseAdsEvent and
 * overrides its interstitial, rewarded video and init hooks. Each override forwards the event to
 * the base class, logs it, sends it to the engine as a string through AdsCallbackCenter and
 * records it with Analytics. Splash requests go through requestSplash, which stores the container
 * and registers this object as the global SplashAd listener; the callbacks then show the ad there
 * or remove it. Banner and floating ads each keep one live SDK object in a field that is destroyed
 * or replaced, and view changes run on the main thread.
 */
package com.priletec.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.openmediation.sdk.banner.BannerAd;
import com.openmediation.sdk.banner.BannerAdListener;
import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.floating.FloatingAd;
import com.openmediation.sdk.floating.FloatingAdListener;
import com.openmediation.sdk.splash.SplashAd;
import com.openmediation.sdk.splash.SplashAdListener;
import com.priletec.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager  extends  BaseAdsEvent implements SplashAdListener {

    /**
     * Created by instance() on its first call and returned by every later call.
     */
    private static AdsManager instance;
    /**
     * Only read and written through getRealCountry and setRealCountry here; null until set.
     */
    private String mRealCountry;
    /**
     * Container the splash ad is shown in. requestSplash sets it and the dismiss and failure
     * cleanup null it, so onSplashAdLoad skips showing once it is null.
     */
    private ViewGroup splashContainer;
    private ImageView splashImage;
    /**
     * Wall-clock time in milliseconds of the last splash request, which onSplashAdLoad uses to
     * compute the load time.
     */
    private double startRequestSplashTime ;

    /**
     * The one live banner. Each showBanner(Activity, ViewGroup) call replaces it, and hideBanner
     * and onDestroy null it.
     */
    private BannerAd bannerAd;
    /**
     * Created by the first top or bottom showBanner call and reused after that; it is moved
     * between positions rather than recreated.
     */
    private ViewGroup bannerContainer;

    /**
     * Read only by initAds; true by default.
     */
    private boolean mShowFloatingAd = true;
    private FloatingAd floatingAd;


    String getRealCountry(){
       return mRealCountry;
    }

    void setRealCountry(String country){
        mRealCountry = country;
    }
    static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Places the shared banner container full width at the top or bottom of the activity content
     * and loads a banner into it. The container is created on the caller's thread, while attaching
     * and loading run on the UI thread.
     */
    protected void showBanner(final Activity activity, boolean isTop) {
        if(bannerContainer == null){
            bannerContainer = new FrameLayout(activity);
        }
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (isTop) {
            layoutParams.gravity = Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
        }
        activity.runOnUiThread(() -> {
            // A View can have only one parent, so addContentView would throw IllegalStateException
            // if the container were still attached from an earlier call, such as a top placement
            // now asked for the bottom.
            if(bannerContainer.getParent() != null){
                ((ViewGroup)bannerContainer.getParent()).removeView(bannerContainer);
            }
            activity.addContentView(bannerContainer, layoutParams);
            // Each call builds and loads a new BannerAd; showBanner destroys the previous one.
            showBanner(activity, bannerContainer);
        });

    }

    @Override
    void initAds(Activity activity, boolean isDebug) {
        super.initAds(activity, isDebug);
        // The thumbnail ad is set up only when floating ads are enabled. Call setShowFloatingAd
        // before initAds for the flag to take effect.
        if(mShowFloatingAd){
            initThumbnailAd(activity);
        }
    }

    /**
     * Loads a banner and, once it is ready, makes it the only child of adViewContainer, centred
     * horizontally. With a null container the ad still loads and is reported. An empty mBannerId
     * logs and returns before the current banner is touched.
     */
    void showBanner(final Activity activity, ViewGroup adViewContainer) {

        if(TextUtils.isEmpty(mBannerId)){
            log("banner id 不能为空");
            return;
        }


        // Copying the old banner to a local lets the field take the new banner at once, while the
        // destroy runs later on the main thread.
        if (bannerAd != null) {
            final BannerAd previous = bannerAd;
            new Handler(Looper.getMainLooper()).post(previous::destroy);
        }
        bannerAd = new BannerAd(activity, mBannerId, new BannerAdListener() {
            @Override
            public void onAdReady(final View adView) {
                onBannerLoaded();
                try {
                    if (adViewContainer != null) {
                        // Clears the previous banner's view so repeated loads don't stack ads in
                        // the same container.
                        adViewContainer.removeAllViews();
                        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        adView.setLayoutParams(params);
                        adViewContainer.addView(adView);
                    }
                    // The impression is reported only when adding the view did not fail.
                    onBannerImpression();
                } catch (Exception e) {
                    log("banner"+e.getLocalizedMessage());
                }
            }

            @Override
            public void onAdFailed(String error) {
                onBannerLoadedFailed(error);
            }

            @Override
            public void onAdClicked() {
                onBannerClick();
            }

        });
        bannerAd.loadAd();

    }

    /**
     * Empties the container but leaves it attached, so a later top or bottom showBanner reattaches
     * and refills it. Because bannerAd is nulled, the next showBanner has no previous banner to
     * destroy.
     */
    void hideBanner() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
        });

    }

    void setShowFloatingAd(boolean show){
        mShowFloatingAd = show;
    }


    /**
     * This override and each interstitial and rewarded video override below call the base hook,
     * log, send the event name to the engine and record the same name with Analytics. Failure
     * events also record the error under errorCode.
     */
    @Override
    public void onInterstitialLoadedFailed(String error) {
        super.onInterstitialLoadedFailed(error);
        log("插屏加载失败 " + error);
        JSONObject object = new JSONObject();
        try {
            object.put("errorCode", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_FAILED");
        Analytics.instance().logThinkingDataAdsEvent("INTERSTITIAL_FAILED", object);
    }

    @Override
    public void onInterstitialLoaded() {
        super.onInterstitialLoaded();
        log("插屏加载成功");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_LOADED");
        Analytics.instance().logThinkingDataAdsEvent("INTERSTITIAL_LOADED",null);
    }

    @Override
    protected void onInterstitialTrigger() {
        super.onInterstitialTrigger();
        log("插屏触发");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_SHOW");
        Analytics.instance().logThinkingDataAdsEvent("INTERSTITIAL_SHOW",null);
    }

    @Override
    protected void onInterstitialOpen() {
        super.onInterstitialOpen();
        log("插屏打开");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_OPEN");
        Analytics.instance().logThinkingDataAdsEvent("INTERSTITIAL_OPEN",null);
    }

    @Override
    protected void onInterstitialClick() {
        super.onInterstitialClick();
        log("插屏点击");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLICK");
        Analytics.instance().logThinkingDataAdsEvent("INTERSTITIAL_CLICK",null);
    }

    /**
     * Besides the close event, passes inter_im_times = 1 to setThinkingDataAdsUserAdd, once per
     * close.
     */
    @Override
    public void onInterstitialClose() {
        super.onInterstitialClose();
        log("插屏关闭");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLOSE");
        Analytics.instance().logThinkingDataAdsEvent("INTERSTITIAL_CLOSE",null);
        JSONObject object = new JSONObject();
        try {
            object.put("inter_im_times",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataAdsUserAdd(object);
    }





    @Override
    protected void onRewardVideoLoadedFailed(String error) {
        super.onRewardVideoLoadedFailed(error);
        log("激励加载失败"+error);
        JSONObject object = new JSONObject();
        try {
            object.put("errorCode", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
        Analytics.instance().logThinkingDataAdsEvent("REWARD_FAILED", object);
    }

    @Override
    protected void onRewardVideoLoaded() {
        super.onRewardVideoLoaded();
        log("激励加载成功");
        AdsCallbackCenter.sendMessageToEngine("REWARD_LOADED");
        Analytics.instance().logThinkingDataAdsEvent("REWARD_LOADED",null);
    }

    @Override
    protected void onRewardVideoTrigger() {
        super.onRewardVideoTrigger();
        log("激励广告触发");
        AdsCallbackCenter.sendMessageToEngine("REWARD_SHOW");
        Analytics.instance().logThinkingDataAdsEvent("REWARD_SHOW",null);
    }

    @Override
    protected void onRewardVideoOpen() {
        super.onRewardVideoOpen();
        log("激励广告播放");
        AdsCallbackCenter.sendMessageToEngine("REWARD_OPEN");
        Analytics.instance().logThinkingDataAdsEvent("REWARD_OPEN",null);

    }

    @Override
    protected void onRewardVideoClick() {
        super.onRewardVideoClick();
        log("激励广告点击");
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLICK");
        Analytics.instance().logThinkingDataAdsEvent("REWARD_CLICK",null);
    }

    @Override
    protected void onRewardVideoClose() {
        super.onRewardVideoClose();
        log("激励广告中途关闭");
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLOSE");
        Analytics.instance().logThinkingDataAdsEvent("REWARD_CLOSE",null);
    }

    /**
     * Unlike onRewardVideoClose, also passes reward_im_times = 1 to setThinkingDataAdsUserAdd, so
     * only completed rewarded views feed that counter.
     */
    @Override
    protected void onRewardVideoComplete() {
        super.onRewardVideoComplete();
        log("激励广告关闭－发放奖励");
        AdsCallbackCenter.sendMessageToEngine("REWARD_COMPLETE");
        Analytics.instance().logThinkingDataAdsEvent("REWARD_COMPLETE",null);
        JSONObject object = new JSONObject();
        try {
            object.put("reward_im_times",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataAdsUserAdd(object);
    }

    /**
     * Play failure is reported as REWARD_PLAY_ERROR, kept apart from REWARD_FAILED, which covers
     * load failures.
     */
    @Override
    protected void onRewardVideoPlayFailed(String error) {
        super.onRewardVideoPlayFailed(error);

        log("激励广告播放失败"+error);
        JSONObject object = new JSONObject();
        try {
            object.put("errorCode", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdsCallbackCenter.sendMessageToEngine("REWARD_PLAY_ERROR");
        Analytics.instance().logThinkingDataAdsEvent("REWARD_PLAY_ERROR",object);
    }


    /**
     * Inflates the splash layout over the activity content and requests an ad into its
     * sp_container. Any views left in a previous splash container are cleared first. The logo
     * shows only when hideLogo is false.
     */
    void loadSplash(Activity activity, boolean hideLogo) {
        activity.runOnUiThread(() -> {
            final View contentView = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            final FrameLayout container = contentView.findViewById(R.id.sp_container);
            splashImage = contentView.findViewById(R.id.iv_logo);
            // Empties the container of an earlier request still held in splashContainer;
            // requestSplash then replaces the field with the new sp_container.
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            if (!hideLogo) {
                splashImage.setVisibility(View.VISIBLE);
            }

            activity.addContentView(contentView, params);
            requestSplash(container);
        });
    }

    /**
     * Uses a container the caller supplies. A null one is logged and no request is made, so no
     * SPLASH_REQUEST event is recorded.
     */
    void loadSplash(ViewGroup splashView) {
        log("请求开屏广告");
        if (splashView == null) {
            log("splashView 父view不能为空");
            return;
        }
        requestSplash(splashView);
    }

    /**
     * Any ViewGroup serves as the container. It is stored before the listener is set, so callbacks
     * find it and no ad is shown without a container.
     */
    private void requestSplash(ViewGroup splashContainer) {
        Analytics.instance().logThinkingDataAdsEvent("SPLASH_REQUEST",null);
        // Recorded before loadAd so the time measured in onSplashAdLoad covers the whole load.
        startRequestSplashTime = System.currentTimeMillis();
        this.splashContainer = splashContainer;
        // SplashAd is driven through static methods, so the listener and the load are global. A
        // second request before the first finishes registers this object again and overwrites
        // splashContainer and the start time.
        SplashAd.setSplashAdListener(this);
        SplashAd.setLoadTimeout(3000);
        SplashAd.loadAd();
    }

    /*
     *   开屏回调
     * */
    @Override
    public void onSplashAdLoad() {
        log("开屏 === onSplashAdLoad");
        // A load callback without a ready ad does nothing: no event is reported and nothing is
        // shown.
        if (SplashAd.isReady()) {
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("SPLASH_LOADED", "");
            }
            // Example: a request at 10000 ms and a load at 11500 ms give 1500, which is logged and
            // reported as loadTime 1.5 seconds.
            double elapsedMillis = System.currentTimeMillis() - startRequestSplashTime;
            JSONObject object = new JSONObject();
            try {
                object.put("loadTime",elapsedMillis/1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            log("开屏广告加载成功,用时："+elapsedMillis/1000+"秒");
            Analytics.instance().logThinkingDataAdsEvent("SPLASH_LOADED",object);
            AdsCallbackCenter.sendMessageToEngine("SPLASH_LOADED");
            // Null here if a dismiss or failure cleanup has already run; the loaded ad is then
            // reported but not shown.
            if (splashContainer != null) {
                SplashAd.showAd(splashContainer);
            }
        }
    }

    @Override
    public void onSplashAdShowed() {
    }

    @Override
    public void onSplashAdShowFailed(String error) {
    }

    /**
     * The failure goes to the state listener, to analytics with errorCode and to the engine even
     * when no container is set, so the caller still learns that the splash has ended.
     */
    @Override
    public void onSplashAdFailed(String error) {
        log("开屏加载失败"+error);
        if (splashContainer != null) {
            // SDK callbacks may arrive off the main thread, so view removal is posted to the main
            // looper. The field is nulled inside the post, so a second callback before it runs
            // posts another removal, which finds splashContainer already null and skips it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (splashImage != null) {
                    splashImage.setVisibility(View.GONE);
                }
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                    splashContainer = null;
                }
            });
        }
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_FAILED", error);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("errorCode", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().logThinkingDataAdsEvent("SPLASH_FAILED", object);
        AdsCallbackCenter.sendMessageToEngine("SPLASH_FAILED");

    }

    @Override
    public void onSplashAdClicked() {
        log("点击开屏广告");
        Analytics.instance().logThinkingDataAdsEvent("SPLASH_CLICK",null);
        AdsCallbackCenter.sendMessageToEngine("SPLASH_CLICK");
    }

    /**
     * The dismissal is what counts as the splash impression. It is the only place in this class
     * that reports SPLASH_IMPRESSION, the splashAdjustToken event and the splash_im_times counter,
     * so a splash that is shown but never dismissed reports none of them.
     */
    @Override
    public void onSplashAdDismissed() {
        log("开屏 === onSplashAdDismissed 跳过");
        // Same main-thread cleanup as in onSplashAdFailed, with the same null checks inside the
        // post.
        if (splashContainer != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (splashImage != null) {
                    splashImage.setVisibility(View.GONE);
                }
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                    splashContainer = null;
                }
            });
        }
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_IMPRESSION", "");
        }
        Analytics.instance().logAdjustEvent(splashAdjustToken);
        Analytics.instance().logThinkingDataAdsEvent("SPLASH_IMPRESSION",null);
        AdsCallbackCenter.sendMessageToEngine("SPLASH_IMPRESSION");
        JSONObject object = new JSONObject();
        try {
            object.put("splash_im_times",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataAdsUserAdd(object);

    }

    @Override
    public void onSplashAdTick(long l) {
    }


    /***
     * om 特有api
     */

    boolean getGDPRStatus() {
        // Outside GDPR countries, as AppUtils.checkGDPRCountry judges them, consent counts as
        // given and true is returned without asking the SDK. Inside them, the SDK's stored consent
        // is returned, and any exception from it counts as no consent.
        if (AppUtils.checkGDPRCountry()) {
            try {
                return OmManager.getInstance().getGDPRConsent();
            } catch (Exception exception) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes the choice to the mediation SDK and also stores it as the kk_gdpr_status user
     * property, so analytics holds the value from the latest call.
     */
    void agreeGDPR(boolean agree) {
        OmManager.getInstance().setGDPRConsent(agree);
        JSONObject object = new JSONObject();
        try {
            object.put("kk_gdpr_status",agree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataAdsUserProperty(object);
   }



    /**
     * Requests the floating ad; it loads once the ad network has started (see onInitSucceed).
     */
    private void initThumbnailAd(Activity activity) {
        // The ad object is created here but not loaded; loading waits for onInitSucceed.
        // FLAD_REQUEST is reported right after the object is built.
        floatingAd = new FloatingAd(activity, new FloatingAdListener() {
            @Override
            public void onAdLoaded() {
                onFloatingAdEvent(AdsState.FLAD_LOADED, null);
            }

            @Override
            public void onAdLoadFailed(String error) {
                onFloatingAdEvent(AdsState.FLAD_FAILED, error);
            }

            @Override
            public void onAdShowed() {
                onFloatingAdEvent(AdsState.FLAD_OPEN, null);
            }

            @Override
            public void onAdClosed() {
                // Reloads after each close so a new floating ad can become ready for the next
                // showFloatingAd call.
                onFloatingAdEvent(AdsState.FLAD_CLOSE, null);
                floatingAd.loadAd();
            }
        });
        onFloatingAdEvent(AdsState.FLAD_REQUEST, null);
    }

    @Override
    protected void onInitSucceed() {
        super.onInitSucceed();
        // Null when floating ads are disabled or after onDestroy, in which case nothing is loaded.
        if (floatingAd != null) {
            floatingAd.loadAd();
        }
    }

    @Override
    protected void onInitFailed(String error) {
        super.onInitFailed(error);
        // The init failure is reported as a floating ad event only when a floating ad was set up,
        // so with floating ads disabled it reaches only the base class.
        if (floatingAd != null) {
            onFloatingAdEvent(AdsState.FLAD_INIT_FAILED, error);
        }
    }

    /**
     * Sends one floating ad state to the log, the state listener and the event report. The
     * listener gets an empty string in place of a null error, while reportEvent gets the error as
     * passed, which may be null.
     */
    private void onFloatingAdEvent(String action, String error) {
        log("浮标广告 " + action + (error == null ? "" : " " + error));
        notifyStateChange(action, error == null ? "" : error);
        reportEvent(action, error);
    }

    /**
     * Shows the ready floating ad with its top-left corner at (x, y) pixels of the activity's
     * content; nothing happens when none is ready.
     */
    void showFloatingAd(int x, int y) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Readiness is checked when the post runs on the main thread, not when the method is
        // called, so an ad that becomes ready in between is still shown.
        handler.post(() -> {
            if (hasFloatingAd()) {
                floatingAd.showAd(x, y);
            } else {
                log("浮标广告未准备好");
            }
        });
    }

    /**
     * Places the ad at the top-left corner, (0, 0).
     */
    void showFloatingAd() {
        showFloatingAd(0, 0);
    }

    boolean hasFloatingAd() {
        // False before initAds, when floating ads are disabled, after onDestroy, or while the ad
        // is still loading.
        return floatingAd != null && floatingAd.isReady();
    }

    /**
     * Destroys the banner and the floating ad on the calling thread, unlike hideBanner, which
     * posts to the main thread. The banner container and any splash views stay in place. After
     * this call showFloatingAd does nothing until initAds creates a new floating ad.
     */
    void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (floatingAd != null) {
            floatingAd.destroy();
            floatingAd = null;
        }
    }




}
