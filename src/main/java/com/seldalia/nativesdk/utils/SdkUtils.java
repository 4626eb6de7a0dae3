/*
 * Static helpers shared across the SDK: toasts, random strings, hashing, escaping, logging with
 * caller location, Base64, query strings, locale inspection and Android checks. Several flags and
 * a main-looper Handler are held as shared static state. getCallerLocation's stack-depth
 * arithmetic assumes it is called directly from logError or logDebug. RequestSigner combines
 * randomAlphanumeric, currentTimeSeconds, buildQueryString and md5HexOf. LocaleUtils reads the
 * locale getters after applying a new locale.
 */
package com.seldalia.nativesdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.toastcompat.ToastContextWrapper;
import com.seldalia.nativesdk.toastcompat.ToastFailureListener;
import com.seldalia.nativesdk.toastcompat.ToastInterceptor;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class SdkUtils {
    /**
     * Gates logDebug only; logError always writes.
     */
    public static boolean logEnabled = false;
    public static boolean secondaryFlag = false;
    public static boolean skipVersionCheck = false;
    public static boolean admobReady = false;
    /**
     * Created at class load and bound to the main looper, so work posted to it runs on the UI
     * thread whatever thread posts it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Does nothing for non-Activity contexts, because only an Activity offers runOnUiThread.
     */
    public static void showToastOnMainThread(final Context context, final String message) {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> showToast(context, message));
    }

    @SuppressLint("ShowToast")
    public static void showToast(final Context context, final String message) {
        // Only on API 25 is the toast's view context replaced with a wrapper; every other release
        // shows a plain toast.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            // wrap the toast view's context so that a failing toast is reported
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            ToastInterceptor.setViewContext(toast.getView(), new ToastContextWrapper(context, toast));
            ToastInterceptor interceptor = new ToastInterceptor(context, toast);
            // The listener is attached only if the view's context really is the wrapper set above;
            // on failure it logs the message through logError.
            ToastFailureListener failureListener = (toastObj) -> logError("failed toast: " + message);
            Context viewContext = interceptor.toast.getView().getContext();
            if (viewContext instanceof ToastContextWrapper) {
                ((ToastContextWrapper) viewContext).failureListener = failureListener;
            }
            interceptor.toast.show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null input returns defaultValue without an exception. Non-numeric or overflowing text such
     * as "3000000000" is caught and also yields defaultValue.
     */
    public static int parseIntOrDefault(final String value, final int defaultValue) {
        try {
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * A null or empty prefix becomes empty; the result is the prefix followed by 32 characters
     * from randomAlphanumeric.
     */
    public static String withRandomSuffix(String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            prefix = "";
        }
        return StringBuilderFactory.create(prefix).append(randomAlphanumeric(32)).toString();
    }

    /**
     * Each character is drawn uniformly from 62 letters and digits using a new SecureRandom. A
     * count of zero or less yields an empty string.
     */
    public static String randomAlphanumeric(final int count) {
        final String aToZ = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random rand = new SecureRandom();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int randIndex = rand.nextInt(aToZ.length());
            result.append(aToZ.charAt(randIndex));
        }
        return result.toString();
    }

    /**
     * A count of zero or less returns empty. A null input appends the text "null" count times.
     */
    public static String repeatString(String input, int count) {
        if (count <= 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            result.append(input);
        }
        return result.toString();
    }

    public static long currentTimeSeconds() {
        return currentTimeMillis() / 1000;
    }

    /**
     * Encodes with the platform default charset; null input gives an empty string through md5Hex.
     */
    public static String md5HexOf(String data) {
        return md5Hex(data != null ? data.getBytes() : null);
    }

    public static String md5Hex(byte[] data) {
        if (data == null) {
            return "";
        }
        return sha1OrMd5Hex(data, "MD5");
    }

    public static String sha1Hex(byte[] data) {
        if (data == null) {
            return "";
        }
        return sha1OrMd5Hex(data, "SHA1");
    }

    /**
     * Each digest byte is masked to 0..255 and written as two lowercase hex digits, padding with a
     * leading 0, so byte 0x0A becomes "0a". An unknown algorithm name is caught and gives an empty
     * string.
     */
    public static String sha1OrMd5Hex(byte[] data, String algorithm) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest mdt = MessageDigest.getInstance(algorithm);
            byte[] digestInBytes = mdt.digest(data);
            for (byte digest : digestInBytes) {
                String hex = Integer.toHexString(0xff & digest);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Null or empty input is returned unchanged. Double quote becomes %22, single quote %27 and
     * each single backslash %5C.
     */
    public static String escapeSpecialChars(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return content.replaceAll("\"", "%22")
                .replaceAll("'", "%27")
                .replaceAll("\\\\", "%5C");
    }

    // region debug
    public static void logError(final String content) {
        // Relative 1 skips past logError itself, so the location names whoever called logError.
        final String codeLine = getCallerLocation(1);
        // The location, with the package prefix removed, is wrapped in square brackets ahead of
        // the content; null content prints as (null).
        final String trace = StringBuilderFactory.create(!TextUtils.isEmpty(codeLine)
                        ? StringBuilderFactory.create("[")
                        .append(codeLine.replace("com.seldalia.nativesdk.", ""))
                        .append("] ")
                        .toString() : codeLine)
                .append(content == null ? "(null)" : content)
                .toString();
        Log.e("POTATO_PLAY_ERROR", trace);
    }

    public static void logDebug(final String content) {
        if (!logEnabled) {
            return;
        }
        final String codeLine = getCallerLocation(1);
        final String trace = StringBuilderFactory.create(!TextUtils.isEmpty(codeLine)
                        ? StringBuilderFactory.create("[")
                        .append(codeLine.replace("com.seldalia.nativesdk.", ""))
                        .append("] ")
                        .toString() : codeLine)
                .append(content == null ? "(null)" : content)
                .toString();
        // Messages over 4000 characters are split into 4000-character chunks because logcat
        // truncates long entries; 9000 characters log as 4000, 4000 and 1000.
        if (trace.length() > 4000) {
            for (int i = 0; i < trace.length(); i += 4000) {
                Log.e("POTATO_PLAY_LOG", trace.substring(i, Math.min(i + 4000, trace.length())));
            }
        } else {
            Log.e("POTATO_PLAY_LOG", trace);
        }
    }

    /**
     * Uses the URL-safe alphabet with no padding or line breaks and the default charset;
     * base64Decode uses the same flags to reverse it.
     */
    public static String base64Encode(String asciiText) {
        byte[] encodeBytes = asciiText.getBytes();//编码
        return Base64.encodeToString(encodeBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String base64Decode(String b64) {
        byte[] decodeBytes = Base64.decode(b64.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);//解码
        return new String(decodeBytes);
    }

    /**
     * The loop leaves i one past getCallerLocation's own frame, which is the frame of its caller,
     * and relative moves that many frames further out. If the frame is never found, i equals
     * st.length and "" is returned.
     */
    public static String getCallerLocation(final int relative) {
        final StackTraceElement[] st = java.lang.Thread.currentThread().getStackTrace();
        int i = 0;//取来源
        for (StackTraceElement stack : st) {
            i++;
            if (stack.getClassName().equalsIgnoreCase(SdkUtils.class.getName()) && stack.getMethodName().equalsIgnoreCase("getCallerLocation"))
                break;
        }
        i += relative;
        if (i > 0 && st.length > i)
            return st[i].getClassName() + "." + st[i].getMethodName() + ":" + st[i].getLineNumber();
        return "";
    }
    //endregion

    public static String buildQueryString(Map<String, String> params) {
        // Keys are sorted so equal parameters give the same string whatever the map order. Every
        // pair, including the last, ends with "&", and values are not URL-encoded. Example: {b=2,
        // a=1} gives "a=1&b=2&".
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (Object key : keys) {
            String k = key.toString();
            sb.append(k).append("=").append(params.get(k)).append("&");
        }
        return sb.toString();
    }

    /**
     * A separator is inserted before each full group of interval characters, then the leading one
     * is stripped. Example: "abcdefg" with 3 and "-" becomes "-abc-defg", then "abc-defg". Text
     * shorter than interval is returned as is.
     */
    public static String insertSeparatorEvery(String text, int interval, String separator) {
        if (text.length() < interval) {
            return text;
        }
        String separated = text.replaceAll("(.{" + interval + "})", separator + "$1");
        if (separated.length() > separator.length()) {
            separated = separated.substring(separator.length());
        }
        return separated;
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was given as a literal, so nonLocalizedLabel is used
        // instead of a string resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Reduces the current locale to one of the six codes LocaleUtils accepts, mapping unrecognized
     * languages to en. A plain zh locale with a Taiwan, Hong Kong or Macau region gives zh_hant,
     * so zh_TW gives zh_hant and zh_CN gives zh_hans.
     */
    public static String getLanguageCode(Context context) {
        String lang;
        String locale = getLocale(context).toString().toLowerCase();
        if (locale.startsWith("zh")) {
            if (locale.contains("hant")) {
                lang = "zh_hant";
            } else if (locale.contains("hans")) {
                lang = "zh_hans";
            } else {
                // when lang is only "zh" default set hans
                lang = locale.contains("tw") || locale.contains("hk") || locale.contains("mo")
                        ? "zh_hant" : "zh_hans";
            }
        } else {
            if (locale.startsWith("ja")) {
                lang = "ja";
            } else if (locale.startsWith("de")) {
                lang = "de";
            } else if (locale.startsWith("pt")) {
                lang = "pt";
            } else {
                lang = "en";
            }
        }
        return lang.toLowerCase();
    }

    public static String getLanguageTag(Context context) {
        return SdkUtils.getLocale(context).toLanguageTag();
    }

    public static String getLanguage(Context context) {
        // pt-BR -> pt, zh-HK -> zh, zh-Hans -> zh
        return SdkUtils.getLocale(context).getLanguage();
    }

    /**
     * On API 24 and later the first entry of the configuration's locale list is used, which
     * LocaleUtils.applyLocale sets; older releases read the single locale field.
     */
    public static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static String getCountryCode(Context context) {
        return getLocale(context).getCountry();
    }

    //region security
    public static int getPendingIntentFlags() {
        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is added there;
        // older releases get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    /**
     * Any exception while reading the application flags results in false.
     */
    public static boolean isDebuggable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception unused) {
        }
        return false;
    }
    //endregion

    public static boolean getBooleanResource(Context context, int resourceId) {
        // Only "yes" or "on", in any case, count as true; "true", an empty string or anything else
        // give false.
        String value = context.getString(resourceId);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        value = value.toLowerCase();
        return value.equals("yes") || value.equals("on");
    }

    public static void finishAndExit(Activity activity) {
        // The process exits 800 ms after finish is requested, which gives the Activity time to
        // start closing. System.exit then ends every component in the process.
        activity.finish();
        new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 800);
    }

    public static boolean isActivityAlive(Activity activity) {
        // An Activity that is finishing counts as not alive here, whereas ActivityHolder checks
        // only isDestroyed.
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    public static boolean isLargeScreen(final Activity activity) {
        // The size values are ordered constants, so both LARGE and XLARGE count as large.
        int screenLayout = activity.getResources().getConfiguration().screenLayout;
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
