package com.priletec.analytics;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import org.json.JSONObject;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Hands analytics calls on to their services: events and user properties to ThinkingData, event
 * tokens to Adjust.
 */
public class Analytics {
    /**
     * This is public and not final, so assigning a new Analytics swaps in a fresh ThinkingData
     * instance.
     */
    public static Analytics instance = new Analytics();
    private final ThinkingAnalyticsSDK thinkingData = new ThinkingAnalyticsSDK();

    public static Analytics instance() {
        return instance;
    }

    /**
     * properties may be null; reportEvent passes null when there is no error.
     */
    public void logThinkingDataAdsEvent(String event, JSONObject properties) {
        thinkingData.track(event, properties);
    }

    public void setThinkingDataAdsUserAdd(JSONObject properties) {
        thinkingData.user_add(properties);
    }

    public void setThinkingDataAdsUserProperty(JSONObject properties) {
        thinkingData.user_set(properties);
    }

    public void setThinkingDataUserProperty(JSONObject properties) {
        thinkingData.user_set(properties);
    }

    /**
     * An empty token is an event that has none set up, so nothing is tracked.
     */
    public void logAdjustEvent(String token) {
        // A null token counts as empty here as well.
        if (!TextUtils.isEmpty(token)) {
            Adjust.trackEvent(new AdjustEvent(token));
        }
    }
}
