/*
 * Looks up a string in the application's manifest meta-data.
 */
package com.priletec.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CommonUtils {

    /**
     * Reads a string from the manifest's application meta-data; "" when the key is missing.
     */
    public static String getChannelName(Context context, String key) {
        try {
            // A missing package, absent meta-data, or a value stored under key that is not a
            // string all end in "".
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString(key, "");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }
}
