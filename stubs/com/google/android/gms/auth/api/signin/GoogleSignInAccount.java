// Stand-in for Google Sign-In's GoogleSignInAccount: id and display name, no photo, no ID token.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id, displayName;

    GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /**
     * Null even after requestIdToken, unlike the real account.
     */
    public String getIdToken() {
        return null;
    }
}
