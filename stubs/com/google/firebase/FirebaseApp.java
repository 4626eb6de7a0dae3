// Stand-in for Firebase's FirebaseApp: remembers the application context of the default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    static FirebaseApp instance;
    public final Context context;

    FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Needs no FirebaseOptions and never returns null, whereas Firebase reads the options from
     * resources and returns null when they are missing.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }
}
