// Stand-in for Google Sign-In's GoogleSignInOptions and its Builder.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);
    final boolean email;

    GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        // The stand-in issues no ID tokens.
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        /**
         * Carries only the email flag, whereas Google Sign-In's options also hold the requested
         * scopes and the server client id.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
