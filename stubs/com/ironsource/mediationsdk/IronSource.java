// Stand-in for the IronSource SDK (com.ironsource.mediationsdk.IronSource): keeps the lifecycle state it is given.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    public static Activity activity;
    public static boolean resumed;

    public static void onResume(Activity a) {
        activity = a;
        resumed = true;
    }

    public static void onPause(Activity a) {
        activity = a;
        resumed = false;
    }
}
