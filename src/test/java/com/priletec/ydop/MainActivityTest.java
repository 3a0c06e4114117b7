/*
 * Tests MainActivity's first-launch consent popup under Robolectric. launch builds and resumes the
 * activity, then runs the main looper. latestPopup finds the popup through the application shadow.
 * grantStored reads the pop_permission_showed flag in the permission_access preferences, which
 * decides whether a later launch skips the popup. The tests cover the popup's text and colours,
 * accepting, denying, a launch with the flag already set, and both policy links.
 */
package com.priletec.ydop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priletec.ads.ApplicationTools;
import com.priletec.glitter.coloring.book.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs whatever MainActivity queued on the main looper during setup, so it has all
        // run before a test looks for the popup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private boolean grantStored() {
        // These must be the same file name and key that MainActivity uses;
        // laterLaunchGoesStraightToUnityActivity writes them directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences("permission_access", Context.MODE_PRIVATE)
                .getBoolean("pop_permission_showed", false);
    }

    @Test
    public void firstLaunchShowsPopupWithColouredLinksAndButtons() {
        launch();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        Spanned content = (Spanned) ((TextView) popup.getContentView().findViewById(R.id.tv_content)).getText();
        // indexOf gives where each bracketed title starts. Each title is 6 characters, brackets
        // included, so start + 6 covers the whole title.
        int privacy = content.toString().indexOf("《隐私政策》");
        int protocol = content.toString().indexOf("《服务协议》");
        // The two links are checked for two different blues, #276DFC and #3F77FD.
        assertEquals(Color.parseColor("#276DFC"), content.getSpans(privacy, privacy + 6, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.parseColor("#3F77FD"), content.getSpans(protocol, protocol + 6, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("同意", ((TextView) popup.getContentView().findViewById(R.id.tv_permission_access)).getText().toString());
        assertEquals("不同意", ((TextView) popup.getContentView().findViewById(R.id.tv_permission_deny)).getText().toString());
    }

    @Test
    public void grantStoresFlagStartsUnityActivityAndFinishes() {
        MainActivity activity = launch();
        latestPopup().getContentView().findViewById(R.id.tv_permission_access).performClick();
        assertTrue(grantStored());
        // Accepting starts ApplicationTools, read here from the activity's shadow.
        assertEquals(ApplicationTools.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denyFinishesAndThePopupShowsAgainNextLaunch() {
        MainActivity activity = launch();
        PopupWindow first = latestPopup();
        first.getContentView().findViewById(R.id.tv_permission_deny).performClick();
        assertTrue(activity.isFinishing());
        // Denying starts no activity, and the flag stays unset.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!grantStored());

        // A second launch in the same test finds the flag still false, so a new popup, not the
        // first one, is shown, and this activity does not finish.
        MainActivity next = launch();
        assertNotSame(first, latestPopup());
        assertTrue(latestPopup().isShowing());
        assertTrue(!next.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToUnityActivity() {
        // commit writes synchronously, so the flag is stored before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("permission_access", Context.MODE_PRIVATE)
                .edit().putBoolean("pop_permission_showed", true).commit();
        MainActivity activity = launch();
        // With the flag set, no popup is shown at all in this test, so latestPopup is null.
        assertNull(latestPopup());
        assertEquals(ApplicationTools.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachLinkOpensItsPolicyPage() {
        MainActivity activity = launch();
        TextView tvContent = latestPopup().getContentView().findViewById(R.id.tv_content);
        Spanned content = (Spanned) tvContent.getText();
        String[][] links = {{"《隐私政策》", "Privacy_policy_cn.html"}, {"《服务协议》", "Terms_of_use_cn.html"}};
        for (String[] link : links) {
            int start = content.toString().indexOf(link[0]);
            // The span's onClick is called directly, as a tap on the link would call it.
            content.getSpans(start, start + 6, ClickableSpan.class)[0].onClick(tvContent);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // endsWith checks only the page's file name, not the rest of the link.
            assertTrue(intent.getDataString().endsWith(link[1]));
        }
    }
}
