package com.priletec.ydop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;

public class AdChannelUtil {

    /**
     * Maps each channel key to a store package. Insertion order is the order in which
     * getExistAppShop probes stores, and the keys are lowercase to match the lowercased channel in
     * getPlatformChannelPkgName.
     */
    public static LinkedHashMap<String, String> shopList = new LinkedHashMap<>();

    static {
        shopList.put("huawei", "com.huawei.appmarket");
        shopList.put("oppo", "com.oppo.market");
        shopList.put("vivo", "com.bbk.appstore");
        shopList.put("xiaomi", "com.xiaomi.market");
        shopList.put("yingyongbao", "com.tencent.android.qqdownloader");
        shopList.put("taptap", "com.taptap");
        shopList.put("meizu", "com.meizu.mstore");
    }
    //针对平台跳转 进行渠道跳转，比如小米平台，就需要跳小米商店
    public static void checkPlatformMarket(Context context) {
        try {
            String pckName = getPlatformChannelPkgName(context);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            if (checkAppInstalled(context, pckName)) {
                intent.setPackage(pckName);
            }
            intent.setData(uri);
            // NEW_TASK lets a non-Activity context start the store activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignore) {
            //Non-functional exception capture
        }
    }
    public static void checkStoreReview(Context context) {
        try {
            String platformShop = getPlatformChannelPkgName(context);
            String channelName = "";
            // The channel's own store is tried first, then the first installed store in shopList
            // order. If neither exists, channelName stays empty and the intent is left unpinned.
            if (checkAppInstalled(context, platformShop)) {
                channelName = platformShop;
            }
            if (TextUtils.isEmpty(channelName)) {
                channelName = getExistAppShop(context);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            if (checkAppInstalled(context, channelName)) {
                intent.setPackage(channelName);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignore) {
            //Non-functional exception capture
        }
    }

    /**
     * Returns the package of the first installed, enabled store in shopList order, or an empty
     * string when none is found.
     */
    public static String getExistAppShop(Context context) {
        for (String key : shopList.keySet()) {
            String pkgName = shopList.get(key);
            if (checkAppInstalled(context, pkgName)) {
                return pkgName;
            }
        }
        return "";
    }

    //获取当前渠道对应的商店包名
    private static String getPlatformChannelPkgName(Context context) {
        String channelName = getAppChannelName(context);
        // Lowercasing lets a mixed-case channel value match the lowercase keys. A missing channel
        // arrives as an empty string and maps to an empty string.
        channelName = channelName.toLowerCase();
        if (shopList.containsKey(channelName)) {
            return shopList.get(channelName);
        } else {
            return "";
        }
    }

    /**
     * Unlike getPlatformChannelPkgName, the key is matched exactly, with no lowercasing or
     * trimming.
     */
    private static String getPckNameForShop(String channelName) {
        if (shopList.containsKey(channelName)) {
            return shopList.get(channelName);
        } else {
            return "";
        }
    }

    /**
     * Returns the store package for the first key in a comma-separated list whose store is
     * installed, taken in list order. For example, "a,b" where only b's store is installed returns
     * b's package. Empty input or no match gives an empty string.
     */
    public static String checkStore(Context context, String activityChannel) {
        if (TextUtils.isEmpty(activityChannel)) {
            return "";
        }
        if (activityChannel.contains(",")) {
            String[] shops = activityChannel.split(",");
            for (String shop : shops) {
                String pckName = getPckNameForShop(shop);
                if (checkAppInstalled(context, pckName)) {
                    return pckName;
                }
            }
        } else {
            String pckName = getPckNameForShop(activityChannel);
            if (checkAppInstalled(context, pckName)) {
                return pckName;
            }
        }
        return "";
    }

    /**
     * Here activityChannel is a store package name, not a channel key, because it goes straight
     * into setPackage.
     */
    public static void openShop(Context context, String activityChannel) {
        try {
            if (TextUtils.isEmpty(activityChannel)) {
                // The fallback package is not checked for installation. If it is absent,
                // startActivity throws and the catch below drops the exception.
                activityChannel = getPlatformChannelPkgName(context);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            if (!TextUtils.isEmpty(activityChannel)) {
                intent.setPackage(activityChannel);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignore) {
            //Non-functional exception capture
        }
    }

    /**
     * Callers pass an empty string rather than null to mean no package, and it is rejected before
     * the PackageManager lookup. A disabled app counts as not installed, and a lookup failure also
     * returns false.
     */
    private static boolean checkAppInstalled(Context context, String packageName) {
        if (packageName.isEmpty())
            return false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo.enabled)
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Reads the CHANNEL_NAME string from this app's manifest meta-data. A null context, absent
     * meta-data or a lookup failure all give an empty string, never null.
     */
    private static String getAppChannelName(Context context) {
        if (context == null) {
            return "";
        }
        String appChannel = "";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    appChannel = appInfo.metaData.getString("CHANNEL_NAME", "");
                }
            }
        } catch (Exception ignored) {
        }
        return appChannel;
    }
}
