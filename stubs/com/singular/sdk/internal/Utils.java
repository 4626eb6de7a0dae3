// Stand-in for the Singular SDK's internal Utils: the Play Store ad id, its backup lookup, isEmptyOrNull.
package com.singular.sdk.internal;

import android.content.Context;
import android.provider.Settings;

public class Utils {
    /** No Play services here, so there is no advertising id. */
    public static String getPlayStoreAdId(Context context) {
        return null;
    }

    public static String getPlayStoreAdIdByBackupMethod(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.trim().isEmpty();
    }
}
