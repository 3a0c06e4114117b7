/*
 * Each test records the controller's listener callbacks, in order, in events and reads back from
 * the Robolectric log what reached Unity and analytics. This lets one assertion set cover all
 * three outputs of an ad action. Work that the ads post to the main looper runs only on idle() or
 * idleFor(), so a test can check the state before a posted step or a timed countdown and again
 * after it. setUp clears the controller, manager and network singletons and stores the unit ids
 * before any test calls init, because init reads the ids only once.
 */
package com.priletec.ads;

import static com.priletec.ads.ApplicationToolsTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.interstitial.InterstitialAd;
import com.openmediation.sdk.splash.SplashAd;
import com.priletec.analytics.Analytics;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drives the ads layer through AdController as Unity's scripts do, with the ad network stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private final List<String> events = new ArrayList<>();
    private final Locale defaultLocale = Locale.getDefault();
    private ApplicationTools activity;
    private AdController controller;
    private ViewGroup content;

    /**
     * Shared show listener for the interstitial and reward tests; it records open, close and
     * complete so their order can be checked.
     */
    private final AdController.VideoAdListener video = new AdController.VideoAdListener() {
        public void onOpen() { events.add("open"); }
        public void onClose() { events.add("close"); }
        public void omComplete() { events.add("complete"); }
    };

    @Before
    public void setUp() throws Exception {
        // the singletons live on in the sandbox between tests
        for (Field field : new Field[]{AdController.class.getDeclaredField("instance"),
                AdsManager.class.getDeclaredField("instance"), OmManager.class.getDeclaredField("instance")}) {
            // The fields are static, so a null target is enough; AdController.instance() below
            // then builds a fresh controller.
            field.setAccessible(true);
            field.set(null, null);
        }
        // Gives each test its own ThinkingData instance through a new Analytics.
        Analytics.instance = new Analytics();
        activity = Robolectric.buildActivity(ApplicationTools.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        // Stored before init because initAds reads the three ids from AdsPrefers only at that
        // moment; tests that need an empty id overwrite one before calling init().
        AdsPrefers.setAdBannerId(activity, "banner-1");
        AdsPrefers.setAdInterstitialId(activity, "interstitial-1");
        AdsPrefers.setAdRewardId(activity, "reward-1");
        controller = AdController.instance();
        controller.setSplashListener(new AdController.SplashListener() {
            public void onAdLoad() { events.add("splashLoaded"); }
            public void onSplashImpression() { events.add("splashImpression"); }
            public void onFailed(String message) { events.add("splashFailed:" + message); }
        });
        controller.setBannerStateListener(new AdController.BannerStateListener() {
            public void onLoaded() { events.add("bannerLoaded"); }
            public void onFailed() { events.add("bannerFailed"); }
            public void onImpression() { events.add("bannerImpression"); }
        });
        controller.setInterstitialStateListener(new AdController.InterstitialStateListener() {
            public void onLoaded() { events.add("interstitialLoaded"); }
            public void onFailed(String message) { events.add("interstitialFailed:" + message); }
        });
        controller.setRewardVideoStateStateListener(new AdController.RewardVideoStateStateListener() {
            public void onLoaded() { events.add("rewardLoaded"); }
            public void onFailed(String message) { events.add("rewardFailed:" + message); }
        });
        controller.setThumbnailAdListener(new AdController.ThumbnailAdListener() {
            public void onAdClosed() { events.add("floatingClosed"); }
            public void onAdShow() { events.add("floatingShow"); }
        });
    }

    @After
    public void tearDown() {
        // Restores the default locale, which the GDPR test replaces with US and then FRANCE.
        Locale.setDefault(defaultLocale);
    }

    /**
     * The idle() lets the success or failure callback and the first interstitial and reward loads
     * arrive before the test asserts.
     */
    private void init() {
        controller.init(activity, true, new AdController.MediationListener() {
            public void onInitSucceed() { events.add("init"); }
            public void onFailed(String message) { events.add("initFailed:" + message); }
        });
        idle();
    }

    private void disconnect() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, init fails with "network unavailable", as the no-network test
        // expects.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> unity() {
        // Unity messages show up here as lines of the form AdsManager.Callback(ACTION).
        return logs(UnityPlayer.TAG);
    }

    private List<String> analytics() {
        // Analytics lines start with "track " plus the event name, or "user " plus the JSON of a
        // user property.
        return logs("ThinkingData");
    }

    private View lastContentChild() {
        // Ads add their views on top of the content view, so the last child is the newest overlay,
        // which a test can tap.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void initReachesTheMediationListenerUnityAndAnalytics() {
        init();
        assertTrue(events.contains("init"));
        assertTrue(controller.hasInitAds());
        assertTrue(unity().contains("AdsManager.Callback(INIT_SUCCEED)"));
        // INIT_ADS is tracked at the start of initAds, before the network answers.
        assertTrue(analytics().contains("track INIT_ADS"));
    }

    @Test
    public void initWithoutNetworkFailsAndSoDoLoads() {
        disconnect();
        init();
        // Exactly one event: the interstitial and reward objects are never built after a failed
        // start, so no load callback can follow.
        assertEquals(List.of("initFailed:network unavailable"), events);
        assertFalse(controller.hasInitAds());
        assertTrue(unity().containsAll(List.of("AdsManager.Callback(INIT_FAIL)", "AdsManager.Callback(FLAD_INIT_FAILED)")));
        assertFalse(controller.hasInterstitial(activity));

        // After a failed start, splash and banner requests fail at once with their own callbacks
        // instead of waiting.
        controller.loadSplash(activity, false);
        FrameLayout container = new FrameLayout(activity);
        controller.showBanner(activity, container);
        idle();
        assertTrue(events.containsAll(List.of("splashFailed:SDK not initialized", "bannerFailed")));
        assertTrue(unity().containsAll(List.of("AdsManager.Callback(SPLASH_FAILED)", "AdsManager.Callback(BANNER_FAILED)")));
    }

    @Test
    public void unitsWithoutIdFailToLoad() {
        AdsPrefers.setAdInterstitialId(activity, "");
        AdsPrefers.setAdRewardId(activity, "");
        init();
        // The failure text is "unknown ad unit: " followed by the empty stored id, hence the
        // trailing space.
        assertTrue(events.containsAll(List.of("interstitialFailed:unknown ad unit: ", "rewardFailed:unknown ad unit: ")));
        assertTrue(unity().containsAll(List.of("AdsManager.Callback(INTERSTITIAL_FAILED)", "AdsManager.Callback(REWARD_FAILED)")));
    }

    @Test
    public void splashShowsInItsContainerUntilTheCountdownEnds() {
        init();
        controller.loadSplash(activity, false);
        idle();
        ViewGroup container = activity.findViewById(R.id.sp_container);
        View logo = activity.findViewById(R.id.iv_logo);
        assertTrue(events.contains("splashLoaded"));
        // One child in the splash container and a visible logo while the countdown runs.
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(analytics().contains("track SPLASH_REQUEST"));
        assertTrue(unity().contains("AdsManager.Callback(SPLASH_LOADED)"));

        // When the countdown ends, the impression fires and both the ad view and the logo are
        // removed.
        idleFor(SplashAd.COUNTDOWN_MILLIS);
        assertTrue(events.contains("splashImpression"));
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, logo.getVisibility());
        assertTrue(unity().contains("AdsManager.Callback(SPLASH_IMPRESSION)"));
    }

    @Test
    public void splashLogoStaysHiddenWhenAskedAndOwnContainerWorks() {
        init();
        // Passing true keeps the logo GONE even while the splash shows.
        controller.loadSplash(activity, true);
        idle();
        assertTrue(events.contains("splashLoaded"));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_logo).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.sp_container)).getChildCount());
        idleFor(SplashAd.COUNTDOWN_MILLIS);

        LinearLayout own = new LinearLayout(activity);
        // The overload given a container puts the splash there instead of in the activity's splash
        // layout.
        controller.loadSplash(own);
        idle();
        assertEquals(1, own.getChildCount());
    }

    @Test
    public void splashCallbacksRepeatedBeforeTheRemovalRunsClearItOnce() {
        init();
        controller.loadSplash(activity, false);
        // Three end-of-splash callbacks arrive before the looper runs; after idle() the container
        // is empty and the logo hidden, and the repeated removal throws nothing.
        AdsManager.instance().onSplashAdFailed("timeout");
        AdsManager.instance().onSplashAdFailed("timeout");
        AdsManager.instance().onSplashAdDismissed();
        idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.sp_container)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_logo).getVisibility());
    }

    @Test
    public void bannerFillsTheContainerAndHideBannerEmptiesIt() {
        init();
        FrameLayout container = new FrameLayout(activity);
        controller.showBanner(activity, container);
        idle();
        // Exact order: init, then the interstitial and reward loads started by a successful start,
        // then the banner's load and impression.
        assertEquals(List.of("init", "interstitialLoaded", "rewardLoaded", "bannerLoaded", "bannerImpression"), events);
        assertEquals(1, container.getChildCount());
        assertEquals(1, AdsPrefers.getBannerImpressionTimes(activity));
        assertTrue(unity().contains("AdsManager.Callback(BANNER_IMPRESSION)"));
        // The user property combines the channel name from the manifest with the banner count
        // increment of 1.
        assertTrue(analytics().contains("user {\"chanelname\":\"huawei\",\"banner_im_times\":1}"));

        FrameLayout other = new FrameLayout(activity);
        // Showing into a second container takes the single banner view out of the first one.
        controller.showBanner(activity, other);
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(1, other.getChildCount());

        controller.hideBanner();
        idle();
        assertEquals(0, other.getChildCount());
    }

    @Test
    public void bannerWithoutIdRequestsNothing() {
        AdsPrefers.setAdBannerId(activity, "");
        init();
        // Clears the init events so any banner callback would leave events non-empty.
        events.clear();
        FrameLayout container = new FrameLayout(activity);
        controller.showBanner(activity, container);
        idle();
        assertTrue(events.isEmpty());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialOpensClosesAndIsCounted() {
        init();
        assertTrue(events.contains("interstitialLoaded"));
        assertTrue(controller.hasInterstitial(activity));
        controller.showInterstitial(activity, video);
        // open is recorded without idle(), because the test runs on the main thread, where
        // runOnUiThread runs the block at once.
        assertEquals("open", events.get(events.size() - 1));
        idleFor(InterstitialAd.PLAY_MILLIS);
        assertEquals("close", events.get(events.size() - 2));
        // close is followed by interstitialLoaded because onAdClosed requests the next ad right
        // away.
        assertEquals("interstitialLoaded", events.get(events.size() - 1));
        assertTrue(unity().containsAll(List.of("AdsManager.Callback(INTERSTITIAL_SHOW)",
                "AdsManager.Callback(INTERSTITIAL_OPEN)", "AdsManager.Callback(INTERSTITIAL_CLOSE)")));
        assertEquals(1, AdsPrefers.getInterstitialImpressionTimes(activity));
        assertEquals(1, AdsPrefers.getInterstitialImpressionInDay(activity));
    }

    @Test
    public void rewardVideoCompletesWhenPlayedThroughAndIsCounted() {
        init();
        assertTrue(controller.hasRewardVideo(activity));
        controller.showRewardVideo(activity, "coins", video);
        idleFor(InterstitialAd.PLAY_MILLIS);
        assertTrue(events.containsAll(List.of("open", "complete")));
        // A play that reaches the reward reports complete instead of close, never both.
        assertFalse(events.contains("close"));
        assertTrue(unity().contains("AdsManager.Callback(REWARD_COMPLETE)"));
        assertEquals(1, AdsPrefers.getRewardVideoImpressionTimes(activity));
        assertEquals(1, AdsPrefers.getRewardVideoImpressionInDay(activity));
    }

    @Test
    public void rewardVideoClosedMidwayOrNotReady() {
        // Before init there is no reward object, so the show reports REWARD_PLAY_ERROR and never
        // opens.
        controller.showRewardVideo(activity, video);
        assertTrue(unity().contains("AdsManager.Callback(REWARD_PLAY_ERROR)"));
        assertFalse(events.contains("open"));

        init();
        controller.showRewardVideo(activity, video);
        // Tapping the playing ad's view closes it before the reward, so close follows open and
        // complete never appears.
        lastContentChild().performClick();
        assertEquals(List.of("open", "close"), events.subList(events.size() - 2, events.size()));
        assertTrue(unity().contains("AdsManager.Callback(REWARD_CLOSE)"));
        assertFalse(events.contains("complete"));

        controller.showRewardVideo(activity, video);
        // No idle() has run since the close, and this show also reports REWARD_PLAY_ERROR,
        // bringing the count to two.
        assertEquals(2, unity().stream().filter("AdsManager.Callback(REWARD_PLAY_ERROR)"::equals).count());
    }

    @Test
    public void gdprStatusDependsOnCountryAndConsent() {
        AdsManager.instance().setRealCountry("US");
        // US is outside the GDPR list, so the status is true with no consent; DE reads false until
        // agreeGDPR(true), which also sets kk_gdpr_status on the analytics user.
        assertTrue(controller.getGDPRStatus());
        AdsManager.instance().setRealCountry("DE");
        assertFalse(controller.getGDPRStatus());
        controller.agreeGDPR(true);
        assertTrue(controller.getGDPRStatus());
        assertTrue(analytics().stream().anyMatch(m -> m.contains("\"kk_gdpr_status\":true")));

        // With no real country, checkGDPRCountry falls back to the default locale's country: US is
        // outside the list and FR is inside it.
        AdsManager.instance().setRealCountry(null);
        Locale.setDefault(Locale.US);
        assertFalse(AppUtils.checkGDPRCountry());
        Locale.setDefault(Locale.FRANCE);
        assertTrue(AppUtils.checkGDPRCountry());
    }

    @Test
    public void floatingAdShowsWhereAskedAndClosesOnTap() {
        init();
        // A successful init also requests and loads the floating ad, unless it has been switched
        // off beforehand.
        assertTrue(unity().containsAll(List.of("AdsManager.Callback(FLAD_REQUEST)", "AdsManager.Callback(FLAD_LOADED)")));
        assertTrue(controller.hasFloatingAd());
        controller.showFloatingAd();
        idle();
        assertEquals("floatingShow", events.get(events.size() - 1));
        // The floating ad is the newest content child; a tap on it closes it.
        lastContentChild().performClick();
        assertEquals("floatingClosed", events.get(events.size() - 1));
        idle();

        // The coordinates become the left and top margins of the ad view in the content layout.
        controller.showFloatingAd(30, 40);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lastContentChild().getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertTrue(unity().contains("AdsManager.Callback(FLAD_OPEN)"));
    }

    @Test
    public void floatingAdOffBeforeInitRequestsNone() {
        // Switched off before init, the floating ad is never requested.
        controller.setShowFloatingAd(false);
        init();
        assertFalse(controller.hasFloatingAd());
        assertFalse(unity().contains("AdsManager.Callback(FLAD_REQUEST)"));
    }

    @Test
    public void onDestroyReleasesBannerAndFloatingAd() {
        init();
        FrameLayout container = new FrameLayout(activity);
        controller.showBanner(activity, container);
        idle();
        // onDestroy empties the banner's container and drops the floating ad.
        controller.onDestroy();
        assertEquals(0, container.getChildCount());
        assertFalse(controller.hasFloatingAd());
    }
}
