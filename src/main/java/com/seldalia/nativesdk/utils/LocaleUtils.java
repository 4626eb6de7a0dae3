/*
 * Maps the SDK's short language codes to Locale objects, stores the user's choice in preferences
 * under pp_lang_code, and applies it to the Activity's resources. saveLanguage writes a normalized
 * code, then applySavedLanguage reads it back. When nothing usable is stored, applySavedLanguage
 * falls back to the defaultLanguageCode resource, then posts applyLocale to the UI thread. Lookups
 * prefer a language-plus-country variant the platform lists as available, using
 * AppConfig.countryCode. That list is built once and cached in availableLocaleTags.
 */
package com.seldalia.nativesdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.lib.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleUtils {
    /**
     * Lowercased BCP 47 tags of every platform locale; it is filled on the first isAvailableLocale
     * call and reused after that.
     */
    public static ArrayList availableLocaleTags;

    /**
     * Unrecognized codes return null so that callers can fall back. code must not be null, because
     * a switch on a null String throws NullPointerException. Example: "de" with countryCode "AT"
     * returns de-AT if the platform lists it, otherwise Locale.GERMAN.
     */
    public static Locale localeFromCode(String code) {
        Locale locale;
        switch (code) {
            case "en":
                return localeOrFallback("en", AppConfig.countryCode, Locale.US);
            case "de":
                return localeOrFallback("de", AppConfig.countryCode, Locale.GERMAN);
            case "pt":
                return localeOrFallback("pt", AppConfig.countryCode, new Locale("pt"));
            case "ja":
                return localeOrFallback("ja", AppConfig.countryCode, Locale.JAPANESE);
            case "zh_hans":
                // Chinese is matched by script subtag, so the tag is built as, for example,
                // zh-hans-CN and checked the same way as other locales.
                locale = isAvailableLocale(Locale.forLanguageTag("zh-hans-" + AppConfig.countryCode));
                if (locale != null) return locale;
                return Locale.SIMPLIFIED_CHINESE;
            case "zh_hant":
                locale = isAvailableLocale(Locale.forLanguageTag("zh-hant-" + AppConfig.countryCode));
                if (locale != null) return locale;
                return Locale.TRADITIONAL_CHINESE;
        }
        return null;
    }

    public static Locale localeOrFallback(String lang, String country, Locale defaultLocale) {
        Locale locale = isAvailableLocale(new Locale(lang, country));
        if (locale != null) return locale;
        return defaultLocale;
    }

    /**
     * Returns the given locale itself when its lowercased tag is among the platform's tags,
     * otherwise null. Both sides are lowercased, so the match ignores case.
     */
    public static Locale isAvailableLocale(final Locale locale) {
        String tag = locale.toLanguageTag().toLowerCase();
        List list = availableLocaleTags;
        if (list == null) {
            list = (availableLocaleTags = new ArrayList());
            for (Locale available : Locale.getAvailableLocales()) {
                availableLocaleTags.add(available.toLanguageTag().toLowerCase());
            }
        }
        if (list.contains(tag)) {
            return locale;
        }
        return null;
    }

    public static void applySavedLanguage(final Activity activity) {
        SharedPreferences settings = AlarmPrefs.getPrefs(activity);
        Locale locale = null;
        String languageCode = settings.getString("pp_lang_code", null);
        if (languageCode != null) {
            SdkUtils.logDebug("store get lang: " + languageCode);
            // An empty stored code means "follow the system": the current default locale is used
            // and the key is deleted, so later calls go straight to the resource fallback.
            if (languageCode.equals("")) {
                locale = Locale.getDefault();
                // remove settings.
                AlarmPrefs.getPrefs(activity).edit()
                        .remove("pp_lang_code").apply();
            } else {
                locale = localeFromCode(languageCode);
            }
        }
        // Reached when nothing was stored or the stored code is unknown; the app's
        // defaultLanguageCode string resource then decides the locale.
        if (locale == null) {
            languageCode = activity.getString(ResourceIds.defaultLanguageCode);
            if (!TextUtils.isEmpty(languageCode)) {
                locale = localeFromCode(languageCode);
            }
        }
        // apply locale on the UI thread
        if (locale != null) {
            final Locale finalLocale = locale;
            activity.runOnUiThread(() -> applyLocale(activity, finalLocale));
        }
    }

    /**
     * lang must be non-null. Any value outside the six supported codes is saved as empty, which
     * applySavedLanguage treats as a request for the default locale.
     */
    public static void saveLanguage(Activity activity, String lang) {
        String code = "";
        switch (lang.toLowerCase()) {
            case "en":
            case "de":
            case "pt":
            case "ja":
            case "zh_hans":
            case "zh_hant":
                code = lang.toLowerCase();
                break;
        }
        AlarmPrefs.getPrefs(activity).edit()
                .putString("pp_lang_code", code)
                .apply();
        // applyLocale goes through runOnUiThread, so when this runs off the UI thread the getters
        // below may still read the previous configuration.
        applySavedLanguage(activity);
        // update AppConfig values
        SdkUtils.getLocale(activity).toString();
        // AppConfig.language receives the reduced code, for example zh_hant for a zh-TW locale.
        AppConfig.language = SdkUtils.getLanguageCode(activity);
        SdkUtils.getCountryCode(activity);
        SdkUtils.getLanguage(activity);
        AppConfig.languageTag = SdkUtils.getLanguageTag(activity);
    }

    /**
     * Must run on the UI thread because it constructs a WebView.
     */
    public static void applyLocale(Activity activity, Locale locale) {
        // create and destroy a WebView before changing the locale
        try {
            // Creating a WebView can reset the process locale. Doing it before setDefault means
            // that reset happens first and does not undo the new locale. Failures are only
            // printed.
            new WebView(activity).destroy();
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        // set default locale and update the resources configuration
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // On API 24 and later the locale list is set too, so SdkUtils.getLocale, which reads
        // getLocales().get(0), sees this locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale);
            conf.setLocales(new LocaleList(locale));
            activity.createConfigurationContext(conf);
        } else {
            //noinspection deprecation
            conf.setLocale(locale);
        }
        //noinspection deprecation
        res.updateConfiguration(conf, dm);
    }

}
