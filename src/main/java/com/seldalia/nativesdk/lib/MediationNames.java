/*
 * Reduces a mediation network name or adapter class name to a short lowercase label: the first
 * known network whose key appears in it, or else the name stripped of common package and suffix
 * words.
 */
package com.seldalia.nativesdk.lib;

import android.text.TextUtils;

import com.seldalia.nativesdk.LogHelper;

public final class MediationNames {
    public static String normalize(String mediationNameOrAdapterClassName,String adType) {
        // Null or empty input is logged with the ad type and returns "unknown".
        if (TextUtils.isEmpty(mediationNameOrAdapterClassName)) {
            LogHelper.logConcat("mediation name is empty: ",adType);
            return "unknown";
        }
        mediationNameOrAdapterClassName = mediationNameOrAdapterClassName.toLowerCase();
        // "find::mapTo" entries map a matched name to another result
        final String[] entries = new String[]{
                /* Toutiao-begin */
                "ttrewarded::toutiao",
                /* Toutiao-end */
                /* BuAd-begin */
                "buadapter::buad",
                /* BuAd-end */
                /* AdMob-begin */
                "facebook",
                "vungle",
                "applovin",
                "chartboost",
                "unity",
                "ironsource",
                "admob"
                /* AdMob-end */
        };
        // Entries are tried in order and the first substring match wins; a plain entry maps to
        // itself, and one whose split does not give exactly two parts is used whole. For example
        // "...mediation.facebook.FacebookAdapter" contains "facebook" and returns it.
        boolean matched = false;
        for (String entry : entries) {
            String find = entry;
            String mapTo = entry;
            if (entry.contains("::")) {
                final String[] split = entry.split("::");
                if(split.length ==2){
                    find = split[0];
                    mapTo = split[1];
                }
            }
            if (mediationNameOrAdapterClassName.contains(find)) {
                mediationNameOrAdapterClassName = mapTo;
                matched = true;
                break;
            }
        }
        // The removals run in order, so "com.google.ads.mediation.pangle.PangleMediationAdapter"
        // becomes "pangle_pangle"; "com" is dropped wherever it occurs.
        if (!matched) {
            mediationNameOrAdapterClassName = mediationNameOrAdapterClassName
                    .replace("com.google.ads.mediation.", "")
                    .replace("adapter", "")
                    .replace(".", "_")
                    .replace("mediation", "")
                    .replace("com", "");
        }
        return mediationNameOrAdapterClassName;
    }
}
