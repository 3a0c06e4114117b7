/*
 * Drives a full app start under Robolectric and prints a trace rather than asserting. It resolves
 * the launcher activity from the manifest, taps its consent button, and builds the
 * ApplicationTools activity that tap started. It then stores three ad unit ids, registers
 * listeners that print each callback by name, and calls AdController's methods in the order a game
 * would. After each call, step runs the main looper and prints the lines that
 * UnityPlayer.UnitySendMessage logged under UnityPlayer.TAG. The printed counter, shared by all
 * steps, makes each such line appear once.
 */
package com.priletec.ydop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.priletec.ads.AdController;
import com.priletec.ads.AdsPrefers;
import com.priletec.ads.ApplicationTools;
import com.priletec.glitter.coloring.book.cn.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app as Android would, in Robolectric: the manifest's launcher activity, the consent
 * tap, the Unity activity; then does the part of Unity's C# scripts and calls AdController. It
 * prints each callback and each message that reached the Unity stand-in. Run it with
 * mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Index of the first Unity log line not yet printed. ShadowLog keeps every line of the test,
     * so without this counter each step would print the earlier lines again.
     */
    private int printed;

    /** Prints a step, runs it, lets the main looper run for millis, then prints what reached Unity. */
    private void step(String what, long millis, Runnable action) {
        System.out.println("== " + what);
        action.run();
        // idleFor moves the main looper's clock forward by millis and runs every task due by then.
        // With 0 it only runs tasks already due, such as the load and init answers the ad classes
        // post to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        var unity = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; printed < unity.size(); printed++) {
            System.out.println("   Unity <- " + unity.get(printed).msg);
        }
    }

    private static void callback(String name) {
        System.out.println("   callback " + name);
    }

    @Test
    public void start() throws Exception {
        // The launcher class is read from the manifest's launch intent rather than named here, so
        // the run follows whatever activity the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // The consent popup is reached through the latest popup window, and its
        // tv_permission_access view is clicked.
        step("launched " + launcher.getSimpleName() + "; tapping the consent button", 0, () -> shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.tv_permission_access).performClick());
        // The intent started by the consent tap is reused to build the next activity. If the tap
        // started nothing, next is null and the following line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("   " + launcher.getSimpleName() + " finishing: " + main.isFinishing() + "; starting " + next.getComponent().getClassName());
        ApplicationTools unity = Robolectric.buildActivity(ApplicationTools.class, next).setup().get();
        step("started", 0, () -> { });

        AdsPrefers.setAdBannerId(unity, "banner-1");
        AdsPrefers.setAdInterstitialId(unity, "interstitial-1");
        AdsPrefers.setAdRewardId(unity, "reward-1");
        AdController ads = AdController.instance();
        ads.setSplashListener(new AdController.SplashListener() {
            public void onAdLoad() { callback("splash onAdLoad"); }
            public void onSplashImpression() { callback("splash onSplashImpression"); }
            public void onFailed(String message) { callback("splash onFailed " + message); }
        });
        ads.setBannerStateListener(new AdController.BannerStateListener() {
            public void onLoaded() { callback("banner onLoaded"); }
            public void onFailed() { callback("banner onFailed"); }
            public void onImpression() { callback("banner onImpression"); }
        });
        ads.setInterstitialStateListener(new AdController.InterstitialStateListener() {
            public void onLoaded() { callback("interstitial onLoaded"); }
            public void onFailed(String message) { callback("interstitial onFailed " + message); }
        });
        ads.setRewardVideoStateStateListener(new AdController.RewardVideoStateStateListener() {
            public void onLoaded() { callback("reward onLoaded"); }
            public void onFailed(String message) { callback("reward onFailed " + message); }
        });
        ads.setThumbnailAdListener(new AdController.ThumbnailAdListener() {
            public void onAdClosed() { callback("floating onAdClosed"); }
            public void onAdShow() { callback("floating onAdShow"); }
        });
        // omComplete is the listener method's name as AdController declares it.
        AdController.VideoAdListener video = new AdController.VideoAdListener() {
            public void onOpen() { callback("video onOpen"); }
            public void onClose() { callback("video onClose"); }
            public void omComplete() { callback("video omComplete"); }
        };

        step("init", 0, () -> ads.init(unity, true, new AdController.MediationListener() {
            public void onInitSucceed() { callback("mediation onInitSucceed"); }
            public void onFailed(String message) { callback("mediation onFailed " + message); }
        }));
        // Read after step has run the looper, so any posted init answer has already arrived.
        System.out.println("   hasInitAds " + ads.hasInitAds());
        step("loadSplash", 0, () -> ads.loadSplash(unity, false));
        // 5000 ms equals SplashAd.COUNTDOWN_MILLIS, so a splash shown by the previous step is
        // dismissed within this step.
        step("splash countdown", 5000, () -> { });
        // The banner gets a container inside the activity's content. The child count printed at
        // the end shows what onDestroy left in it.
        FrameLayout bannerContainer = new FrameLayout(unity);
        unity.addContentView(bannerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        step("showBanner", 0, () -> ads.showBanner(unity, bannerContainer));
        System.out.println("   hasInterstitial " + ads.hasInterstitial(unity) + ", hasRewardVideo " + ads.hasRewardVideo(unity));
        // 5000 ms equals InterstitialAd.PLAY_MILLIS, so the ad closes as played through rather
        // than by a tap. For the rewarded video this is what calls onAdRewarded.
        step("showInterstitial, watched through", 5000, () -> ads.showInterstitial(unity, video));
        step("showRewardVideo coins, watched through", 5000, () -> ads.showRewardVideo(unity, "coins", video));
        // AdsPrefers' impression counters are read after both full-screen ads have closed.
        System.out.println("   impressions: interstitial " + AdsPrefers.getInterstitialImpressionTimes(unity)
                + ", reward " + AdsPrefers.getRewardVideoImpressionTimes(unity) + ", banner " + AdsPrefers.getBannerImpressionTimes(unity));
        step("agreeGDPR(true)", 0, () -> ads.agreeGDPR(true));
        System.out.println("   getGDPRStatus " + ads.getGDPRStatus() + ", hasFloatingAd " + ads.hasFloatingAd());
        step("showFloatingAd(40, 200)", 0, () -> ads.showFloatingAd(40, 200));
        // onDestroy comes last so that the container's remaining children can be counted after it.
        step("onDestroy", 0, ads::onDestroy);
        System.out.println("   banner container children " + bannerContainer.getChildCount());
    }
}
