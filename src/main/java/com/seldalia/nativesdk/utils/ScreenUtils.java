/*
 * Computes the window's usable size in pixels and its density scale, caching them in a
 * ScreenMetrics until the Activity's Configuration changes. Repeated calls under an unchanged
 * configuration return the same instance.
 */
package com.seldalia.nativesdk.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.seldalia.nativesdk.classes.ScreenMetrics;

public final class ScreenUtils {
    /**
     * Shared across activities: a different Activity with an equal configuration receives the
     * metrics computed for the first one.
     */
    public static ScreenMetrics cachedMetrics;
    /** The configuration cachedMetrics was read under; a rotation or a resized window changes it. */
    private static Configuration cachedConfiguration;

    public static ScreenMetrics getScreenMetrics(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        if (cachedMetrics == null || !configuration.equals(cachedConfiguration)) {
            float dpDensity = 0;
            int w = 0;
            int h = 0;
            // On API 30 and later, system bar insets are subtracted from the window bounds,
            // ignoring bar visibility, so even hidden bars reduce the size. Example: bounds of
            // 1080x2400 with 63 top and 126 bottom insets give 1080x2211.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics metric = activity.getWindowManager().getCurrentWindowMetrics();
                Insets insets = metric.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                w = metric.getBounds().width() - insets.left - insets.right;
                h = metric.getBounds().height() - insets.top - insets.bottom;
                // densityDpi divided by 160 gives the dp scale; for example, 420 dpi yields 2.625.
                dpDensity = activity.getResources().getConfiguration().densityDpi / 160f;
            } else {
                // Older releases read the default display's metrics, which supply the density
                // scale directly.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                //noinspection deprecation
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                w = displayMetrics.widthPixels;
                h = displayMetrics.heightPixels;
                dpDensity = displayMetrics.density;
            }
            cachedMetrics = new ScreenMetrics(w, h, dpDensity);
            // A copy is stored, so the later equals check compares against the configuration as it
            // was, even if the live object is changed in place.
            cachedConfiguration = new Configuration(configuration);
        }
        return cachedMetrics;
    }
}
