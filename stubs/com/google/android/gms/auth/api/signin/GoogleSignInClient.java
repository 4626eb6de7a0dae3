// Stand-in for Google Sign-In's GoogleSignInClient: an Intent for the stand-in sign-in screen, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("requestEmail", options.email);
    }

    public Task<Void> signOut() {
        // Completes at once and clears no signed-in state, unlike the real sign-out.
        return Tasks.forResult(null);
    }
}
