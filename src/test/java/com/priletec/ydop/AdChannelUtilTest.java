/*
 * Checks how AdChannelUtil picks an app store, using Robolectric's package manager. Each test
 * installs store packages with install and calls one util method. It then reads either the package
 * name that method returns or, through startedStore, the package of the market intent it started.
 */
package com.priletec.ydop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdChannelUtilTest {
    /**
     * Every intent the util starts must carry exactly this link to the app's store page;
     * startedStore asserts it on each one.
     */
    private static final String MARKET_URI = "market://details?id=com.priletec.glitter.coloring.book.cn";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers an installed package with the shadow package manager. Passing enabled as false
     * installs a package whose application is disabled, which getExistAppShop is expected to pass
     * over.
     */
    private void install(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The package of the market intent that was started; the intent must open this app's page. */
    private String startedStore() {
        // getNextStartedActivity hands out each started intent once, oldest first. The intent is
        // dereferenced at once, so assertNull(startedStore()) only passes when a market intent was
        // started with no package set.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MARKET_URI, intent.getDataString());
        return intent.getPackage();
    }

    @Test
    public void checkPlatformMarketOpensTheChannelsStoreOnlyWhenInstalled() {
        // With no store installed, the market link is still opened, but with no package.
        AdChannelUtil.checkPlatformMarket(app);
        assertNull(startedStore());

        // Once com.huawei.appmarket is installed, checkPlatformMarket opens the link in it.
        install("com.huawei.appmarket", true);
        AdChannelUtil.checkPlatformMarket(app);
        assertEquals("com.huawei.appmarket", startedStore());
    }

    @Test
    public void checkStoreReviewFallsBackToTheFirstInstalledStore() {
        AdChannelUtil.checkStoreReview(app);
        assertNull(startedStore());

        install("com.xiaomi.market", true);
        install("com.oppo.market", true);
        // Both stores are installed, xiaomi first, yet oppo is chosen, so the util's own list
        // order counts, not install order.
        AdChannelUtil.checkStoreReview(app);
        assertEquals("com.oppo.market", startedStore());

        install("com.huawei.appmarket", true);
        AdChannelUtil.checkStoreReview(app);
        assertEquals("com.huawei.appmarket", startedStore());
    }

    @Test
    public void getExistAppShopTakesListOrderAndSkipsDisabledStores() {
        // No store installed gives an empty string, not null.
        assertEquals("", AdChannelUtil.getExistAppShop(app));
        install("com.oppo.market", false);
        install("com.taptap", true);
        install("com.xiaomi.market", true);
        // oppo is skipped because it is disabled. Both taptap and xiaomi are enabled, and xiaomi
        // is returned, so xiaomi ranks above taptap.
        assertEquals("com.xiaomi.market", AdChannelUtil.getExistAppShop(app));
    }

    @Test
    public void checkStoreTakesTheFirstInstalledChannelOfTheList() {
        install("com.bbk.appstore", true);
        // An empty channel list matches no store.
        assertEquals("", AdChannelUtil.checkStore(app, ""));
        assertEquals("com.bbk.appstore", AdChannelUtil.checkStore(app, "vivo"));
        assertEquals("", AdChannelUtil.checkStore(app, "oppo"));
        // The list is split on commas and scanned in order: oppo is absent, so vivo's
        // com.bbk.appstore is returned.
        assertEquals("com.bbk.appstore", AdChannelUtil.checkStore(app, "oppo,vivo"));
        // " vivo" with its leading space matches nothing, so names are not trimmed.
        assertEquals("", AdChannelUtil.checkStore(app, "oppo, vivo"));
    }

    @Test
    public void openShopUsesTheGivenStoreElseTheChannelsStore() {
        // Nothing is installed in this test, so openShop uses a given package without checking it,
        // and falls back to com.huawei.appmarket when the package is empty.
        AdChannelUtil.openShop(app, "com.taptap");
        assertEquals("com.taptap", startedStore());
        AdChannelUtil.openShop(app, "");
        assertEquals("com.huawei.appmarket", startedStore());
    }
}
