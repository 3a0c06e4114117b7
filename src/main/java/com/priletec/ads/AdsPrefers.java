/*
 * Stores ad unit ids, impression counters and date stamps in one private SharedPreferences file,
 * and answers first-day and next-day (retention) questions from those stamps. Lifetime counters
 * only grow, while the per-day interstitial and reward counters are zeroed by refreshDate when the
 * stored calendar day differs from today, so callers should run refreshDate before reading or
 * bumping daily counts. onFirstDayEvent and onRetentionEvent each save a full timestamp on their
 * first call and later compare only its calendar day with today in the default time zone. Date
 * formatters are kept per thread because SimpleDateFormat keeps mutable parse state.
 */
package com.priletec.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdsPrefers {
    public static final String AD_BANNER_ID = "AD_BANNER_ID";
    public static final String AD_INTERSTITIAL_ID = "AD_INTERSTITIAL_ID";
    public static final String AD_REWARD_ID = "AD_REWARD_ID";
    public static final String AD_SPLASH_ADJUST_TOKEN = "AD_SPLASH_ADJUST_TOKEN";
    /**
     * Private keys for the retention flag, the retention timestamp and the first-day timestamp;
     * only the retention and first-day methods below touch them.
     */
    private static final String RT_AD_IMPRESSION_COUNT = "RT_AD_IMPRESSION_COUNT";
    private static final String RT_AD_IMPRESSION_TIME = "RT_AD_IMPRESSION_TIME";
    private static final String FIRST_AD_IMPRESSION_TIME = "FIRST_AD_IMPRESSION_TIME";
    public static final String AD_LAST_DATE = "AD_LAST_DATE";
    public static final String AD_DAY_IN = "AD_DAY_IN";
    public static final String AD_DAY_RE = "AD_DAY_RE";
    public static final String AD_DAY_BANNER = "AD_DAY_BANNER";
    public static final String AD_ALL_IN = "AD_ALL_IN";
    public static final String AD_ALL_RE = "AD_ALL_RE";
    public static final String AD_ALL_BA = "AD_ALL_BA";
    public static final String AD_IM = "AD_IM";
    public static final String AD_COUNTRY = "ad_country";
    public static final String AD_CURRENCY = "ad_currency";
    public static final String AD_FORMAT = "ad_format";
    public static final String AD_IDFA = "ad_idfa";
    public static final String AD_ITEM_NAME = "ad_item_name";
    public static final String AD_NETWORK = "ad_network";
    public static final String AD_NETWORK_ID = "ad_network_id";
    public static final String AD_PLACEMENT_NAME = "ad_placement";
    public static final String AD_PRECISION = "ad_precision";
    public static final String AD_REVENUE = "ad_revenue";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_USER_SOURCE = "ad_user_source";
    private static String USER_PROPERTY_FILE = "KKADS_User_property";
    /**
     * Filled lazily by getDateFormat on first use in each thread, unlike the two formatters below
     * that build themselves through initialValue.
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();
    /**
     * Full timestamp pattern, identical to getStringDate, so toDate can parse back the stored
     * first-day and retention stamps.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * Day-only pattern used to compare two instants by calendar day, as in onFirstDayEvent and
     * isToday.
     */
    private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    private static SharedPreferences getSharedPreferences(Context context) {
        // The application context is used so the prefs handle does not depend on the lifetime of
        // the caller's context; the file is private to the app.
        return context.getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    /**
     * On the very first call the stored date is "", which never equals today, so the daily
     * counters are zeroed and today's date is saved; after that the reset happens at most once per
     * calendar day.
     */
    public static void refreshDate(Context context) {
        String today = getCurrentDate();
        String lastDate = getLastDate(context);
        if (!today.equals(lastDate)) {
            resetInterstitialImpressionInDay(context);
            resetRewardVideoImpressionInDay(context);
            getSharedPreferences(context).edit().putString(AD_LAST_DATE, getCurrentDate()).apply();
        }

    }

    public static void setAdBannerId(Context context, String id) {
        getSharedPreferences(context).edit().putString(AD_BANNER_ID, id).apply();
    }

    /**
     * Returns "" rather than null when no id has been saved, as do the other id getters.
     */
    public static String getAdBannerId(Context context) {
        return getSharedPreferences(context).getString(AD_BANNER_ID, "");
    }

    public static void setAdInterstitialId(Context context, String id) {
        getSharedPreferences(context).edit().putString(AD_INTERSTITIAL_ID, id).apply();
    }

    public static String getAdInterstitialId(Context context) {
        return getSharedPreferences(context).getString(AD_INTERSTITIAL_ID, "");
    }

    public static void setAdRewardId(Context context, String id) {
        getSharedPreferences(context).edit().putString(AD_REWARD_ID, id).apply();
    }

    public static String getAdRewardId(Context context) {
        return getSharedPreferences(context).getString(AD_REWARD_ID, "");
    }

    /**
     * Reads any key of the file as a string, with "" for missing keys; a key holding an int, such
     * as AD_ALL_IN, makes getString throw ClassCastException.
     */
    public static String getStringByKey(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static String getLastDate(Context context) {
        return getSharedPreferences(context).getString(AD_LAST_DATE, "");
    }

    /**
     * Same day-only pattern as dayFormat, so the result can be compared directly with the
     * AD_LAST_DATE string.
     */
    private static String getCurrentDate() {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(now);
    }

    /**
     * apply updates the in-memory map at once and writes to disk later, so a get right after this
     * call already sees the new count.
     */
    public static void addInterstitialImpressionTimes(Context context) {
        int times = getInterstitialImpressionTimes(context);
        times += 1;
        getSharedPreferences(context).edit().putInt(AD_ALL_IN, times).apply();
    }

    public static int getInterstitialImpressionTimes(Context context) {
        return getSharedPreferences(context).getInt(AD_ALL_IN, 0);
    }

    public static void addRewardVideoImpressionTimes(Context context) {
        int times = getRewardVideoImpressionTimes(context);
        times += 1;
        getSharedPreferences(context).edit().putInt(AD_ALL_RE, times).apply();
    }

    public static int getRewardVideoImpressionTimes(Context context) {
        return getSharedPreferences(context).getInt(AD_ALL_RE, 0);
    }

    public static void addBannerImpressionTimes(Context context) {
        int times = getBannerImpressionTimes(context);
        times += 1;
        getSharedPreferences(context).edit().putInt(AD_ALL_BA, times).apply();
    }

    public static int getBannerImpressionTimes(Context context) {
        return getSharedPreferences(context).getInt(AD_ALL_BA, 0);
    }


    /**
     * No date check happens here; the count only starts over when refreshDate sees a new day.
     */
    public static void addInterstitialImpressionInDay(Context context) {
        int times = getInterstitialImpressionInDay(context);
        times += 1;
        getSharedPreferences(context).edit().putInt(AD_DAY_IN, times).apply();
    }

    /**
     * Private so that only refreshDate's day-change check zeroes the daily interstitial count.
     */
    private static void resetInterstitialImpressionInDay(Context context) {
        getSharedPreferences(context).edit().putInt(AD_DAY_IN, 0).apply();
    }

    public static int getInterstitialImpressionInDay(Context context) {
        return getSharedPreferences(context).getInt(AD_DAY_IN, 0);
    }

    public static void addRewardVideoImpressionInDay(Context context) {
        int times = getRewardVideoImpressionInDay(context);
        times += 1;
        getSharedPreferences(context).edit().putInt(AD_DAY_RE, times).apply();
    }

    private static void resetRewardVideoImpressionInDay(Context context) {
        getSharedPreferences(context).edit().putInt(AD_DAY_RE, 0).apply();
    }

    public static int getRewardVideoImpressionInDay(Context context) {
        return getSharedPreferences(context).getInt(AD_DAY_RE, 0);
    }

    /**
     * 首日事件
     */
    static boolean onFirstDayEvent(Context context) {
        // Holds the full timestamp saved by setFirstCurrentDate on the first call.
        String storageTime = getSharedPreferences(context).getString(FIRST_AD_IMPRESSION_TIME, "");
        if (TextUtils.isEmpty(storageTime)) {
            //如果未存储过日期
            setFirstCurrentDate(context);
            return true;
        } else {
            //存储过日期,是首日的事件,否则不是
            Date pastDate = toDate(storageTime);
            Date todayDate = new Date();
            // Compares day strings only, so any call on the same calendar day as the first one
            // returns true; a stored value that fails to parse gives false.
            return pastDate != null &&
                    dayFormat.get().format(todayDate).equals(dayFormat.get().format(pastDate));
        }
    }

    /**
     * Traced: the first call saves now and returns false; calls on that same day return false; the
     * first call on the next day sets the flag and returns true; every later call returns false,
     * because the flag stays at 1 and the saved stamp is never moved forward.
     */
    public static boolean onRetentionEvent(Context context) {
        String storageTime = getSharedPreferences(context).getString(RT_AD_IMPRESSION_TIME, "");
        if (TextUtils.isEmpty(storageTime)) {
            //如果未存储过日期
            setRetentionDate(context);
            return false;
        }
        try {
            //存储过日期,判断昨天
            if (isYesterday(storageTime)) {
                //如果是昨天,再判断是否上报过次留事件
                int count = getSharedPreferences(context).getInt(RT_AD_IMPRESSION_COUNT, 0);
                if (count == 0) {
                    //只有当没有被调用过,才被调用
                    getSharedPreferences(context).edit().putInt(RT_AD_IMPRESSION_COUNT, 1).apply();
                    return true;
                }
            }
        } catch (ParseException e) {
        }
        return false;
    }

    /**
     * 构成次留事件条件是:
     * 存储的日期是否是昨天
     */
    private static void setRetentionDate(Context context) {
        // Only written when no stamp exists, so it keeps the time of the first retention check.
        getSharedPreferences(context).edit().putString(RT_AD_IMPRESSION_TIME, getStringDate()).apply();
    }

    private static void setFirstCurrentDate(Context context) {
        getSharedPreferences(context).edit().putString(FIRST_AD_IMPRESSION_TIME, getStringDate()).apply();
    }

    /**
     * A value that fails to parse counts as today.
     */
    private static boolean isToday(String storageDate) {
        Date pastDate = toDate(storageDate);
        if (pastDate == null) return true;
        Calendar current = Calendar.getInstance();
        String tDay = dayFormat.get().format(current.getTime());
        String pDay = dayFormat.get().format(pastDate);
        return tDay.equals(pDay);
    }

    /**
     * Parses with the day-only pattern; parse(String) reads from the start and ignores trailing
     * text, so a stored date-and-time string becomes midnight of its day.
     */
    private static boolean isYesterday(String date) throws ParseException {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar theday = Calendar.getInstance();
        Date target = getDateFormat().parse(date);
        if (target != null) {
            theday.setTime(target);
        } else return false;
        // the stored day plus one must be today; this also covers a change of year
        theday.add(Calendar.DAY_OF_YEAR, 1);
        return theday.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && theday.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Built with Locale.CHINA on first use per thread and reused on later calls from that thread.
     */
    private static SimpleDateFormat getDateFormat() {
        if (null == DateLocal.get()) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }

    /**
     * Returns null instead of throwing, and each caller chooses the meaning: onFirstDayEvent reads
     * null as not the first day, isToday reads it as today.
     */
    private static Date toDate(String date) {
        try {
            return dateFormat.get().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * New formatter per call in the default time zone; its pattern matches dateFormat so stored
     * stamps round-trip through toDate.
     */
    private static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }


}
