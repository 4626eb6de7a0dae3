/*
 * Keeps a process-wide weak reference to the current Activity, so any code can reach it without
 * keeping it from being garbage collected.
 */
package com.seldalia.nativesdk.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ActivityHolder {

    public static WeakReference<Activity> currentActivityRef;

    /**
     * Returns null when nothing was set, when the Activity was collected, or when it is already
     * destroyed.
     */
    public static Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            Activity activity = currentActivityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        currentActivityRef = new WeakReference<>(currentActivity);
    }
}
