package com.openmediation.sdk.core;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stand-in for the ad mediation network's SDK, which is not rebuilt here. Once started, which
 * needs a connection, it serves the ad units it was started with, answers every call through its listeners on the main looper, and shows each
 * ad as a plain solid view with the word "Ad". It keeps the GDPR consent it is given.
 */
public class OmManager {
    private static OmManager instance;
    private final Set<String> adUnits = new HashSet<>();
    private boolean initialized;
    private boolean gdprConsent;

    public static OmManager getInstance() {
        if (instance == null) {
            instance = new OmManager();
        }
        return instance;
    }

    /**
     * Starts the network for the given ad units (empty ones are skipped); it fails with no
     * connection.
     */
    public void init(Context context, String[] adUnitIds, InitCallback callback) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        post(() -> {
            if (network == null || !network.isConnected()) {
                callback.onError("network unavailable");
                return;
            }
            for (String id : adUnitIds) {
                if (!TextUtils.isEmpty(id)) {
                    adUnits.add(id);
                }
            }
            initialized = true;
            callback.onSuccess();
        });
    }

    /**
     * Answers a load on the main looper: onLoaded when the unit can be served now, else onFailed
     * with the reason. A null unit is a format without units.
     */
    public static void load(String adUnitId, Runnable onLoaded, Consumer<String> onFailed) {
        post(() -> {
            OmManager network = getInstance();
            if (!network.initialized) {
                onFailed.accept("SDK not initialized");
            } else if (adUnitId != null && !network.adUnits.contains(adUnitId)) {
                onFailed.accept("unknown ad unit: " + adUnitId);
            } else {
                onLoaded.run();
            }
        });
    }

    public void setGDPRConsent(boolean consent) {
        gdprConsent = consent;
    }

    public boolean getGDPRConsent() {
        return gdprConsent;
    }

    public static void post(Runnable task) {
        postDelayed(task, 0);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /**
     * The ad itself: a solid block of the given colour, at least widthDp by heightDp, saying "Ad".
     */
    public static TextView newAdView(Context context, int color, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView adView = new TextView(context);
        adView.setText("Ad");
        adView.setTextColor(Color.WHITE);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(color);
        adView.setMinWidth((int) (widthDp * density));
        adView.setMinHeight((int) (heightDp * density));
        return adView;
    }

    public interface InitCallback {
        void onSuccess();

        void onError(String message);
    }
}
