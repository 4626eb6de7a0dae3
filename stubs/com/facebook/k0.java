// Stand-in for Facebook's FacebookSdk (shortened name k0): L initializes it.
package com.facebook;

import android.content.Context;

public final class k0 {
    static Context applicationContext;

    public static synchronized void L(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
