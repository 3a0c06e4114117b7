/*
 * Checks the Unity host activity: at creation it shows the Unity player and sends memory, build
 * name and version code to Unity, plus the channel name to analytics. The tests also check how the
 * phone-state permission flow delivers an IMEI, which of two SIM slots supplies it, the toast and
 * manifest helpers, and the advertising-id callback. Each check reads back what reached Unity from
 * the Robolectric log under the Unity tag.
 */
package com.priletec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ApplicationToolsTest {
    /**
     * Granting both permissions is what makes CkeckPermission true and lets the IMEI be read.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private ApplicationTools activity;

    static List<String> logs(String tag) {
        // Shared with AdControllerTest; returns only the message text of every log line under the
        // tag, oldest first.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ApplicationTools.class).setup().get();
    }

    private void setImeis(String slot0, String slot1) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets slot 0 and slot 1 separately, so a null leaves that slot without an IMEI.
        shadowOf(tm).setImei(0, slot0);
        shadowOf(tm).setImei(1, slot1);
    }

    @Test
    public void onCreateShowsUnityAndReportsDeviceAndChannel() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).isFocused());
        List<String> unity = logs(UnityPlayer.TAG);
        // Unity gets the memory line first, then the build name and the version code from the
        // manifest.
        assertTrue(unity.get(0).startsWith("AdsManager.GetTotalMemory("));
        assertEquals("AdsManager.GetBuildNum(1.0)", unity.get(1));
        assertEquals("AdsManager.GetVersionCode(1)", unity.get(2));
        assertTrue(logs("ThinkingData").stream().anyMatch(m -> m.startsWith("user ") && m.contains("\"chanelname\":\"huawei\"")));
    }

    @Test
    public void requestPermissionWhenGrantedSendsImei() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        setImeis("860002", "860001");
        assertTrue(ApplicationTools.CkeckPermission());
        ApplicationTools.RequestPermission();
        // With both slots set, the IMEI sent is 860001 from slot 1, not 860002 from slot 0.
        assertTrue(logs(UnityPlayer.TAG).contains("AdsManager.GetImei(860001)"));
    }

    @Test
    public void getImeiChoosesBetweenTheTwoSlots() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        setImeis("860002", null);
        // One slot empty gives the other slot's IMEI. With both set, the expected value is the
        // smaller one in each case: 860002 over 860003, as 860001 over 860002 above.
        assertEquals("860002", ApplicationTools.getIMEI());
        setImeis("860002", "860003");
        assertEquals("860002", ApplicationTools.getIMEI());
        setImeis(null, "860003");
        assertEquals("860003", ApplicationTools.getIMEI());
    }

    @Test
    public void requestPermissionWithoutGrantAsksAndAGrantSendsImei() {
        assertFalse(ApplicationTools.CkeckPermission());
        ApplicationTools.RequestPermission();
        // Without the grant, the request goes to the system with REQUEST_READ_PHONE_STATE, and
        // Unity gets no IMEI yet.
        assertEquals(ApplicationTools.REQUEST_READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(logs(UnityPlayer.TAG).stream().anyMatch(m -> m.contains("GetImei")));

        // An empty result and a result whose first entry is denied both send nothing, even when a
        // later entry is granted.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[0]);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(logs(UnityPlayer.TAG).stream().anyMatch(m -> m.contains("GetImei")));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        setImeis("860002", null);
        // Only a result whose first entry is granted, and with the permissions really held, sends
        // the slot 0 IMEI.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(logs(UnityPlayer.TAG).contains("AdsManager.GetImei(860002)"));
    }

    @Test
    public void messageShowsToastAndHelpersAnswerFromTheManifest() {
        activity.Message("hello");
        // The toast is posted to the main looper, so it is drained before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertSame(activity, ApplicationTools.getInstance());
        assertEquals("1.0", ApplicationTools.getVersionName());
        assertEquals(1, ApplicationTools.getVersionCode());
    }

    @Test
    public void getOaidSendsTheAdvertisingIdToUnity() throws InterruptedException {
        // Unity calls from its own thread, where Adjust reads the id at once.
        Thread unityThread = new Thread(activity::getOaid);
        // join() waits until the thread is done, so the callback is in the log before the
        // assertion reads it.
        unityThread.start();
        unityThread.join();
        assertTrue(logs(UnityPlayer.TAG).stream().anyMatch(m -> m.startsWith("AdsManager.GetIDCallback(")));
    }
}
