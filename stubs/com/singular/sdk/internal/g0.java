// Stand-in for the Singular SDK's internal utils (g0; y = Play Store ad id, z = fallback id, N = isEmptyOrNull).
package com.singular.sdk.internal;

import android.content.Context;
import android.provider.Settings;

public class g0 {
    /** No Play services here, so there is no advertising id. */
    public static String y(Context context) {
        return null;
    }

    public static String z(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean N(String s) {
        return s == null || s.trim().isEmpty();
    }
}
