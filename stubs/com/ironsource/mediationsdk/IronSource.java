// Stand-in for the IronSource SDK (com.ironsource.mediationsdk.IronSource): accepts the lifecycle calls.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    /**
     * Both lifecycle calls do nothing in this stub.
     */
    public static void onResume(Activity a) {
    }

    public static void onPause(Activity a) {
    }
}
