// Stand-in for Google Sign-In's GoogleSignIn: one stand-in account; the result comes back in the onActivityResult Intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA_STATUS = "signin.status", EXTRA_ID = "signin.id", EXTRA_NAME = "signin.name";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    // A null intent, or one without a result, means the screen was left: cancelled.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                : data.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        if (status != 0) {
            return Tasks.forException(new ApiException(status));
        }
        // Builds the account from the extras alone, so requestEmail and requestIdToken change
        // nothing in it, unlike the real sign-in.
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME)));
    }

    // For a test or the example host: the Intent the stand-in sign-in screen returns.
    // 0 signs in the stand-in account; any other status fails with it (12501 = cancelled).
    public static Intent resultIntent(int statusCode) {
        Intent data = new Intent().putExtra(EXTRA_STATUS, statusCode);
        if (statusCode == 0) {
            data.putExtra(EXTRA_ID, "104200000000000000001").putExtra(EXTRA_NAME, "Stand-in Player");
        }
        return data;
    }
}
