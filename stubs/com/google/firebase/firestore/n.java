// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (n) and its Builder (n.b; f = setPersistenceEnabled, e = build).
package com.google.firebase.firestore;

public class n {
    public static class b {
        public b f(boolean enabled) {
            return this;
        }

        public n e() {
            return new n();
        }
    }
}
