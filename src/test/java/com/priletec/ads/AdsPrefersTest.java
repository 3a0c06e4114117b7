/*
 * Checks AdsPrefers' day-based rules by writing dates straight into its preferences file, which
 * lets a test step back in time without waiting. The daily counts reset only when the stored day
 * differs from today. The retention check answers true once, for a first impression stored on the
 * previous day. The first-day check holds only while the stored first impression is from today.
 */
package com.priletec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdsPrefersTest {
    /**
     * One day in milliseconds; the long literal keeps days * DAY from overflowing int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file that AdsPrefers writes, so the values put here are the ones it reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("KKADS_User_property", 0);

    private static String daysAgo(int days, String pattern) {
        // Shifts the current time back by whole days and formats it in the pattern AdsPrefers
        // stores for that key.
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - days * DAY));
    }

    @Test
    public void refreshDateResetsDailyCountsOnlyOnANewDay() {
        AdsPrefers.refreshDate(app);
        AdsPrefers.addInterstitialImpressionInDay(app);
        AdsPrefers.addRewardVideoImpressionInDay(app);
        // A second refresh on the same day keeps both daily counts at 1.
        AdsPrefers.refreshDate(app);
        assertEquals(1, AdsPrefers.getInterstitialImpressionInDay(app));
        assertEquals(1, AdsPrefers.getRewardVideoImpressionInDay(app));

        // Setting the stored day to yesterday makes the next refresh clear both counts to 0 and
        // store today's date.
        prefs.edit().putString(AdsPrefers.AD_LAST_DATE, daysAgo(1, "yyyy-MM-dd")).commit();
        AdsPrefers.refreshDate(app);
        assertEquals(0, AdsPrefers.getInterstitialImpressionInDay(app));
        assertEquals(0, AdsPrefers.getRewardVideoImpressionInDay(app));
        assertEquals(daysAgo(0, "yyyy-MM-dd"), AdsPrefers.getLastDate(app));
    }

    @Test
    public void retentionEventIsTrueOnceOnTheDayAfter() {
        // With no stored impression time, the check is false, including on a repeat call.
        assertFalse(AdsPrefers.onRetentionEvent(app));
        assertFalse(AdsPrefers.onRetentionEvent(app));

        prefs.edit().putString("RT_AD_IMPRESSION_TIME", daysAgo(2, "yyyy-MM-dd HH:mm:ss")).commit();
        // An impression two days old is false; only one from yesterday is true, and the next call
        // is false again.
        assertFalse(AdsPrefers.onRetentionEvent(app));
        prefs.edit().putString("RT_AD_IMPRESSION_TIME", daysAgo(1, "yyyy-MM-dd HH:mm:ss")).commit();
        assertTrue(AdsPrefers.onRetentionEvent(app));
        assertFalse(AdsPrefers.onRetentionEvent(app));
    }

    @Test
    public void firstDayEventHoldsOnlyOnTheFirstDay() {
        assertTrue(AdsPrefers.onFirstDayEvent(app));
        // True for repeated calls on the first day; a first impression stored a day ago makes it
        // false.
        assertTrue(AdsPrefers.onFirstDayEvent(app));
        prefs.edit().putString("FIRST_AD_IMPRESSION_TIME", daysAgo(1, "yyyy-MM-dd HH:mm:ss")).commit();
        assertFalse(AdsPrefers.onFirstDayEvent(app));
    }
}
