/*
 * Routes ad requests from the app to the AdsManager singleton, and fans the string events that
 * AdsManager reports back out to per-format listener interfaces. init registers this object as
 * AdsManager's state listener before initialising, so start-up results reach the mediation
 * listener. Each listener lives in one field that its setter replaces. An event whose listener is
 * null is dropped without notice. Interstitial and reward-video playback events share one
 * VideoAdListener, which is set by whichever show call ran last.
 */
package com.priletec.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public class AdController implements BaseAdsEvent.AdsStateChangeListener {
    private static AdController instance;
    /**
     * Creates the instance lazily on the first call and returns that same object afterwards, so
     * every caller shares the listener fields below.
     */
    public static AdController instance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }
    private SplashListener splashListener;
    public void setSplashListener(SplashListener splashListener){
        this.splashListener = splashListener;
    }
    private BannerStateListener bannerStateListener;
    public void setBannerStateListener(BannerStateListener bannerStateListener){
        this.bannerStateListener = bannerStateListener;
    }
    private InterstitialStateListener interstitialStateListener;
    public void setInterstitialStateListener(InterstitialStateListener interstitialStateListener){
        this.interstitialStateListener = interstitialStateListener;
    }
    private RewardVideoStateStateListener rewardVideoStateStateListener;
    public void setRewardVideoStateStateListener(RewardVideoStateStateListener rewardVideoStateStateListener){
        this.rewardVideoStateStateListener = rewardVideoStateStateListener;
    }
    private ThumbnailAdListener mThumbnailAdListener;
    public void setThumbnailAdListener(ThumbnailAdListener thumbnailAdListener) {
        this.mThumbnailAdListener = thumbnailAdListener;
    }
    private MediationListener mediationListener;

    // Ad init
    public void init(Activity activity,boolean debug ,MediationListener mediationListener) {
        // Registration comes before initAds so that any INIT_SUCCEED or INIT_FAIL result initAds
        // reports, including one raised during the call, finds a receiver.
        AdsManager.instance().setAdsStateChangeListener(this);
        this.mediationListener = mediationListener;
        AdsManager.instance().initAds(activity,debug);
    }

    // Ad load&show
    public void loadSplash(Activity activity,boolean hideLogo) {
        AdsManager.instance().loadSplash(activity,hideLogo);
    }
    public void loadSplash(ViewGroup adContainer) {
        AdsManager.instance().loadSplash(adContainer);
    }
    public void setShowFloatingAd(boolean isShowFloatingAd) {
        AdsManager.instance().setShowFloatingAd(isShowFloatingAd);
    }
    public void showBanner(Activity activity, ViewGroup adContainer) {
        AdsManager.instance().showBanner(activity, adContainer);
    }
    public boolean hasInitAds() {
        return AdsManager.instance().hasInitAds();
    }
    public void hideBanner() {
        AdsManager.instance().hideBanner();
    }
    public boolean hasInterstitial(Activity activity) {
        return AdsManager.instance().hasInterstitial(activity);
    }
    public void showInterstitial(Activity activity, final VideoAdListener videoAdListener) {
        // Replaces the listener left by any earlier interstitial or reward show, so open and close
        // events that arrive later for an earlier ad go to this new listener.
        this.videoAdListener = videoAdListener;
        AdsManager.instance().showInterstitial(activity);
    }
    public void showRewardVideo(Activity activity, final VideoAdListener videoAdListener) {
        // Passes a null reward type to the three-argument overload.
        showRewardVideo(activity,null,videoAdListener);
    }
    public void showRewardVideo(Activity activity, String rewardType , final VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
        AdsManager.instance().showRewardVideo(activity,rewardType);
    }
    public boolean hasRewardVideo(Activity activity) {
        return AdsManager.instance().hasRewardVideo(activity);
    }
    public void requestNative(Activity activity,String scene,Map<String, Integer> configMap,NativeListener nativeListener){
        this.nativeListener = nativeListener;
    }

    // GDPR
    public boolean getGDPRStatus() {
        // Outside GDPR countries consent counts as given: when checkGDPRCountry returns false,
        // true is returned without asking AdsManager.
        if (AppUtils.checkGDPRCountry()) {
            return AdsManager.instance().getGDPRStatus();
        }
        return true;
    }
    public void agreeGDPR(boolean needFillGDPR) {
        AdsManager.instance().agreeGDPR(needFillGDPR);
    }

    // Floating
    public boolean hasFloatingAd() {
        return AdsManager.instance().hasFloatingAd();
    }
    public void showFloatingAd() {
        AdsManager.instance().showFloatingAd();
    }
    public void showFloatingAd(int x, int y) {
        AdsManager.instance().showFloatingAd(x,y);
    }

    public void onDestroy() {
        AdsManager.instance().onDestroy();
    }

    @Override
    public void onAdsStateChange(String action, String Message) {
        // Matches the action name exactly, and an unrecognised action falls to default and is
        // ignored. Message is forwarded only to failure callbacks, and BANNER_FAILED drops it
        // because that onFailed takes no argument.
        switch (action){
            case "INIT_SUCCEED":
                if (mediationListener != null) mediationListener.onInitSucceed();
                break;
            case "INIT_FAIL":
                if (mediationListener != null) mediationListener.onFailed(Message);
                break;
            case "SPLASH_LOADED":
                if (splashListener != null) splashListener.onAdLoad();
                break;
            case "SPLASH_IMPRESSION":
                if (splashListener != null) splashListener.onSplashImpression();
                break;
            case "SPLASH_FAILED":
                if (splashListener != null) splashListener.onFailed(Message);
                break;
            case "BANNER_LOADED":
                if (bannerStateListener != null) bannerStateListener.onLoaded();
                break;
            case "BANNER_FAILED":
                if (bannerStateListener != null) bannerStateListener.onFailed();
                break;
            case "BANNER_IMPRESSION":
                if (bannerStateListener != null) bannerStateListener.onImpression();
                break;
            case "INTERSTITIAL_LOADED":
                if (interstitialStateListener != null) interstitialStateListener.onLoaded();
                break;
            case "INTERSTITIAL_FAILED":
                if (interstitialStateListener != null) interstitialStateListener.onFailed(Message);
                break;
            // Interstitial and reward open and close events both go to videoAdListener, the
            // listener passed to the most recent showInterstitial or showRewardVideo call.
            case "INTERSTITIAL_OPEN":
                if (videoAdListener != null) videoAdListener.onOpen();
                break;
            case "INTERSTITIAL_CLOSE":
                if (videoAdListener != null) videoAdListener.onClose();
                break;
            case "REWARD_LOADED":
                if (rewardVideoStateStateListener != null) rewardVideoStateStateListener.onLoaded();
                break;
            case "REWARD_FAILED":
                if (rewardVideoStateStateListener != null) rewardVideoStateStateListener.onFailed(Message);
                break;
            case "REWARD_OPEN":
                if (videoAdListener != null) videoAdListener.onOpen();
                break;
            case "REWARD_CLOSE":
                if (videoAdListener != null) videoAdListener.onClose();
                break;
            // omComplete is raised only here, so an interstitial never triggers it.
            case "REWARD_COMPLETE":
                if (videoAdListener != null) videoAdListener.omComplete();
                break;
            // FLAD_OPEN and FLAD_CLOSE go to the listener set by setThumbnailAdListener.
            case "FLAD_OPEN":
                if (mThumbnailAdListener != null) mThumbnailAdListener.onAdShow();
                break;
            case "FLAD_CLOSE":
                if (mThumbnailAdListener != null) mThumbnailAdListener.onAdClosed();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by interstitial and reward playback. It is public, so code outside this class can
     * also read or replace it.
     */
    public VideoAdListener videoAdListener;

    public interface MediationListener {
        void onInitSucceed();
        void onFailed(String Message);
    }

    public interface SplashListener {
        void onAdLoad();
        void onSplashImpression();
        void onFailed(String Message);
    }

    /**
     * Unlike the other failure callbacks, onFailed here receives no message.
     */
    public interface BannerStateListener {
        void onLoaded();
        void onFailed();
        void onImpression();
    }

    public interface InterstitialStateListener {
        void onLoaded();
        void onFailed(String Message);
    }

    public interface RewardVideoStateStateListener {
        void onLoaded();
        void onFailed(String Message);
    }

    /**
     * Receives playback events for whichever full-screen ad was shown last.
     */
    public interface VideoAdListener {
        void onOpen();
        void onClose();
        void omComplete();
    }

    /**
     * Stored by requestNative.
     */
    public NativeListener nativeListener;
    public interface NativeListener{
        void onNativeLoaded(final String adSource, View view);
        void onNativeFailed(String errorInfo);
        void onNativeClick();
        void onNativeImpression();
        void onNativeRequest();
    }
    public interface ThumbnailAdListener {
        void onAdClosed();
        void onAdShow();
    }
}
