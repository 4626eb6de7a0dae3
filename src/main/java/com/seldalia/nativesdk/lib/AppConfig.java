/*
 * Static fields filled from the package manager and the preferences. loadAppInfo reads the app
 * name, version and signing hash. loadDeviceInfo reads or creates the device id, then calls
 * refresh for language and country. refresh reads SdkContext.context, so SdkContext.init must run
 * before loadDeviceInfo or refresh. Until loaded, every field keeps its default, such as "" or
 * versionCode "0".
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.seldalia.nativesdk.classes.SdkContext;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.UUID;

/**
 * What the SDK knows of the app and the device, read once at init.
 */
public final class AppConfig {
    public static String appName = "";
    public static String packageName = "";
    public static String versionName = "";
    public static String versionCode = "0";
    /** SHA-1 of the app's signing certificate, in hex; "" when it can't be read. */
    public static String sha1Sign = "";
    /** A random id made on the first start and kept in the preferences. */
    public static String deviceId = "";
    /** The code a player quotes to support; the device id. */
    public static String userCode = "";
    public static String language = "";
    public static String languageTag = "";
    public static String countryCode = "";

    public static void loadAppInfo(Activity activity) {
        packageName = activity.getPackageName();
        appName = SdkUtils.getAppName(activity);
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // String.valueOf turns a missing versionName into the text "null".
            versionName = String.valueOf(info.versionName);
            versionCode = String.valueOf(info.versionCode);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed; with none, sha1Sign stays "".
            if (signatures != null && signatures.length > 0) {
                sha1Sign = SdkUtils.sha1Hex(signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void loadDeviceInfo(Activity activity) {
        deviceId = AlarmPrefs.getPrefs(activity).getString("pp_device_id", null);
        if (deviceId == null) {
            // First start only: the new id is written with apply, which saves it in the background
            // while deviceId is used at once.
            deviceId = UUID.randomUUID().toString();
            AlarmPrefs.getPrefs(activity).edit().putString("pp_device_id", deviceId).apply();
        }
        userCode = deviceId;
        refresh();
    }

    /**
     * Reads the language and country again, as the player may have changed them since init.
     */
    public static void refresh() {
        language = SdkUtils.getLanguageCode(SdkContext.context);
        countryCode = SdkUtils.getCountryCode(SdkContext.context);
    }

    /** Free bytes on the data partition. */
    public static long freeSpace() {
        return Environment.getDataDirectory().getFreeSpace();
    }

    /** Size of the data partition in bytes. */
    public static long totalSpace() {
        return Environment.getDataDirectory().getTotalSpace();
    }
}
