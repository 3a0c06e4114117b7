/*
 * Holds string constants only, with no fields that change and no methods: event names for ad
 * lifecycle steps such as request, load, failure, open, click and close, and the parameter keys
 * sent with them.
 */
package com.priletec.ads;

public class AdsState {
    //gdpr results
    public static final String GDPR_STATUS = "kk_gdpr_status";

    public static final String KK_PACKAGE_NAME = "kk_packagename";
    public static final String IS_LOCAL_CONFIG = "isLocalConfig";

    /**
     * Its value "KKID" differs from the constant name, so match by value when searching logged
     * user properties.
     */
    public static final String THINKING_USER_IDFA = "KKID";

    /**
     * Event names with the FLAD prefix, covering request, load, failure, init failure, open and
     * close.
     */
    public static final String FLAD_REQUEST = "FLAD_REQUEST";
    public static final String FLAD_LOADED = "FLAD_LOADED";
    public static final String FLAD_FAILED = "FLAD_FAILED";
    public static final String FLAD_INIT_FAILED = "FLAD_INIT_FAILED";
    public static final String FLAD_OPEN = "FLAD_OPEN";
    public static final String FLAD_CLOSE = "FLAD_CLOSE";
    /**
     * Parameter keys rather than event names; LOAD_COUNT holds "times", not its own name.
     */
    public static final String ERROR_CODE = "errorCode";
    public static final String LOAD_COUNT = "times";
    public static final String DEBUG_USER = "debug_user";

    public static final String BANNER_LOADED = "BANNER_LOADED";
    public static final String BANNER_FAILED = "BANNER_FAILED";
    public static final String BANNER_IMPRESSION = "BANNER_IMPRESSION";
    public static final String BANNER_CLICK = "BANNER_CLICK";
    public static final String NATIVE_REQUEST = "NATIVE_REQUEST";
    public static final String NATIVE_LOADED = "NATIVE_LOADED";
    public static final String NATIVE_FAILED = "NATIVE_FAILED";
    public static final String NATIVE_IMPRESSION = "NATIVE_IMPRESSION";
    public static final String NATIVE_CLICK = "NATIVE_CLICK";
    /**
     * Another parameter key placed among the event names; its value is "state".
     */
    public static final String LOAD_STATE = "state";
    public static final String SPLASH_REQUEST = "SPLASH_REQUEST";
    public static final String SPLASH_LOADED = "SPLASH_LOADED";
    public static final String SPLASH_FAILED = "SPLASH_FAILED";
    public static final String SPLASH_CLICK = "SPLASH_CLICK";
    /**
     * The name and value differ: SPLASH_SHOW carries "SPLASH_IMPRESSION", unlike INTERSTITIAL_SHOW
     * and REWARD_SHOW, which carry their own names.
     */
    public static final String SPLASH_SHOW = "SPLASH_IMPRESSION";
    public static final String INIT_ADS = "INIT_ADS";
    public static final String INIT_SUCCEED = "INIT_SUCCEED";
    public static final String INIT_FAIL = "INIT_FAIL";
    public static final String INTERSTITIAL_REQUEST = "INTERSTITIAL_REQUEST";
    public static final String INTERSTITIAL_PLAY_ERROR = "INTERSTITIAL_PLAY_ERROR";

    /**
     * Interstitial lifecycle event names; PLAY_ERROR above is kept apart from FAILED, which keeps
     * show-time errors separate from load failures.
     */
    public static final String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED";
    public static final String INTERSTITIAL_FAILED = "INTERSTITIAL_FAILED";
    public static final String INTERSTITIAL_OPEN = "INTERSTITIAL_OPEN";
    public static final String INTERSTITIAL_CLOSE = "INTERSTITIAL_CLOSE";
    public static final String INTERSTITIAL_CLICK = "INTERSTITIAL_CLICK";
    public static final String INTERSTITIAL_SHOW = "INTERSTITIAL_SHOW";
    public static final String REWARD_REQUEST = "REWARD_REQUEST";
    public static final String REWARD_PLAY_ERROR = "REWARD_PLAY_ERROR";
    public static final String REWARD_LOADED = "REWARD_LOADED";
    public static final String REWARD_FAILED = "REWARD_FAILED";
    public static final String REWARD_OPEN = "REWARD_OPEN";
    public static final String REWARD_CLOSE = "REWARD_CLOSE";
    public static final String REWARD_CLICK = "REWARD_CLICK";
    public static final String REWARD_SHOW = "REWARD_SHOW";
    /**
     * Reward-only step with no interstitial counterpart.
     */
    public static final String REWARD_COMPLETE = "REWARD_COMPLETE";
    /**
     * Parameter key whose value is the plain word "type".
     */
    public static final String NATIVE_TYPE = "type";
    public static final String LOAD_TIME = "loadTime";
    public static final String IS_RECYCLE = "isRecycle";
    public static final String DURATION = "duration";
    /**
     * Lowercase impression-count keys per ad format; their values are not the same strings as the
     * AD_ALL_* counter keys in AdsPrefers.
     */
    public static final String BANNER_IM_TIMES = "banner_im_times";
    public static final String INTER_IM_TIMES = "inter_im_times";
    public static final String REWARD_IM_TIMES = "reward_im_times";
    public static final String SPLASH_IM_TIMES = "splash_im_times";

}
