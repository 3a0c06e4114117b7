package com.priletec.ads;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Membership is an exact match on upper-case two-letter codes; any other form of a country never
 * matches.
 */
public class AppUtils {
    /**
     * Where GDPR applies: the EU and EEA countries and the UK.
     */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB"));

    /**
     * The user's real country when AdsManager has one, else the device locale's country.
     */
    static boolean checkGDPRCountry() {
        String country = AdsManager.instance().getRealCountry();
        if (TextUtils.isEmpty(country)) {
            // A locale without a country gives an empty code, which matches no entry, so the
            // result is false.
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with Locale.ROOT lets "de" match "DE" whatever case rules the default
        // locale has.
        return GDPR_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
    }
}
