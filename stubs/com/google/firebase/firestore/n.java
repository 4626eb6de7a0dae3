// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (n) and its Builder (n.b; f = setPersistenceEnabled, e = build).
package com.google.firebase.firestore;

public class n {
    public final boolean persistenceEnabled;

    n(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public static class b {
        private boolean persistenceEnabled = true;

        public b f(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public n e() {
            return new n(persistenceEnabled);
        }
    }
}
