/*
 * Static holder for the application context. It is null until init runs, and it keeps the
 * application rather than the given Activity.
 */
package com.seldalia.nativesdk.classes;

import android.content.Context;

/**
 * The application context of the SDK, kept from init on.
 */
public final class SdkContext {
    public static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
