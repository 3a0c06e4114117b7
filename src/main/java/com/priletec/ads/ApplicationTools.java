/*
 * Unity player activity that stores itself in a static field in onCreate and then serves device
 * and app details to the Unity side. Every static helper here goes through mContext, so they all
 * need onCreate to have run first. At startup it sends total memory, version name and version code
 * to the Unity object "AdsManager" and records the build channel as an analytics user property.
 * The IMEI reaches Unity either right away, when both phone-state and storage permissions are
 * already granted, or later from onRequestPermissionsResult once the phone-state request is
 * granted. getOaid fetches the advertising id asynchronously through Adjust and passes it to
 * AdsCallbackCenter.
 */
package com.priletec.ads;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.priletec.analytics.Analytics;
import com.priletec.tools.CommonUtils;
import com.priletec.ydop.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationTools extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_PHONE_STATE=1;
    public static final String TAG = "g-power";
    /**
     * Null until onCreate runs; static callers before that point dereference null.
     */
    public static ApplicationTools mContext = null;
    /**
     * Holds a default string until Channel_adjust replaces it with the value read from the app.
     */
    public String chanelName ="Huawei";
    //获取单例模式onCreate实例的接口

    public  static  Object getInstance() {

        // Exposes the activity as Object, so callers must cast it, and get null before onCreate.
        Log.e(TAG, "getInstance");
        return mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        Log.e(TAG, "11111~");
        // Assigned before super.onCreate so the static instance is already set while the parent
        // activity sets itself up.
        mContext = this;
        super.onCreate(savedInstanceState);
        Log.e(TAG, "getTotalMemory:" + getTotalMemory());
        Log.e(TAG, "getVersionName:" + getVersionName());
        Log.e(TAG, "getVersionCode:" + getVersionCode());
        // Each value goes to a method of that name on the Unity "AdsManager" object; the int
        // version code is turned into a string because UnitySendMessage takes only strings.
        SendToUnityCallback("GetTotalMemory", getTotalMemory());
        SendToUnityCallback("GetBuildNum", getVersionName());
        SendToUnityCallback( "GetVersionCode", String.valueOf(getVersionCode()));
        Channel_adjust();

    }





    public void Channel_adjust()
    {
        // The value read here overwrites the default, and is then sent under the property name
        // "chanelname".
        chanelName  = CommonUtils.getChannelName(mContext, "CHANNEL_NAME");
        Log.e("==11", "" + chanelName);
        JSONObject userProperty = new JSONObject();
        try {
            userProperty.put("chanelname", chanelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance.setThinkingDataUserProperty(userProperty);
    }





    /**
     * Returns true only when both phone-state and storage read permissions are granted; it never
     * prompts.
     */
    public static boolean CkeckPermission()
    {

        Log.e(TAG, "start Ckeck Permission !");
        int permissionCheckA = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        int permissionCheckB = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if(permissionCheckA ==  PackageManager.PERMISSION_GRANTED && permissionCheckB ==  PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }else
        {

            return false;
        }

    }

    public  static  void RequestPermission()
    {
        Log.e(TAG, "start RequestPermission !");
        int permissionCheckA = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        int permissionCheckB = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        if(permissionCheckA ==  PackageManager.PERMISSION_GRANTED && permissionCheckB ==  PackageManager.PERMISSION_GRANTED)
        {

            // getIMEI is called twice here, once for the log and once for Unity, so the lookup
            // runs two times.
            Log.e(TAG, "GetImei  :  " + getIMEI());
            SendToUnityCallback("GetImei", getIMEI());
        }
        else
        {

            // The request code must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PHONE_STATE);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        //requestCode即所声明的权限获取码，在requestPermissions时传入
        switch(requestCode){
            case REQUEST_READ_PHONE_STATE:
                // 如果请求被取消，则结果数组为空
                if (grantResults.length == 0) {
                    break;
                }
                // grantResults follows the order of the requested array, so index 0 is
                // READ_PHONE_STATE; the storage result is not checked.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //用户同意使用非正常权限
                    Log.e(TAG, "permission is granted after requested！");
                    Log.e(TAG, "GetImei  :  " + getIMEI());
                    SendToUnityCallback("GetImei", getIMEI());
                }else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                    //用户拒绝使用非正常权限
                    Log.e(TAG, "permission is not granted after requested！");

                }else {
                    Log.e(TAG, "permission is not granted after requested！");

                }
                break;
            default:break;
        }

    }

    //定义发送提示
    public void Message(final String message) {
        // Posted to the UI thread because Toast needs a thread with a Looper and this may be
        // called from Unity's thread.
        mContext.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(ApplicationTools.mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    //C#回调接口
    public static void SendToUnityCallback(String eventName, String params) {
        // Calls the method named eventName on the Unity GameObject "AdsManager", passing one
        // string argument.
        UnityPlayer.UnitySendMessage("AdsManager", eventName, params);
    }

    //API 内存
    public static String getTotalMemory() {

        // Returns total device RAM as a size string formatted for the current locale.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return Formatter.formatFileSize(mContext, info.totalMem);
    }

    /**
     * Returns null if the package lookup throws; synchronized on the class, like getVersionCode.
     */
    public static synchronized String getVersionName() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public void getOaid(){
        // The id arrives asynchronously and goes on to Unity from the callback.
        Adjust.getGoogleAdId(mContext, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                AdsCallbackCenter.sendGoogleId(googleAdId);
            }
        });

    }

    /**
     * Returns 0 if the package lookup throws.
     */
    public static synchronized int getVersionCode() {
        try {
            PackageManager packageManager = mContext.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);

            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Called by reflection for SIM slots 0 and 1; any failure, such as a missing method or
            // a refused permission, lands in the catch block and yields "".
            Method method = tm.getClass().getMethod("getImei", int.class);
            String deviceId = (String) method.invoke(tm, 0);
            String deviceId1 = (String) method.invoke(tm, 1);
            // With slot 1 empty the slot 0 value comes back as read, so it may itself be empty or
            // null.
            if (TextUtils.isEmpty(deviceId1)) {
                return deviceId;
            }
            if (!TextUtils.isEmpty(deviceId)) {
                // With both present, the lexicographically smaller one is returned, so the answer
                // stays the same whichever slot holds which id.
                return deviceId.compareTo(deviceId1) <= 0 ? deviceId : deviceId1;
            }
            // Slot 1 present but slot 0 empty yields slot 1.
            return deviceId1;
        } catch (Exception e) {

            e.printStackTrace();
            Log.e(TAG, "start get Device Id:" + getTotalMemory());
            return "";
        }
    }
}
