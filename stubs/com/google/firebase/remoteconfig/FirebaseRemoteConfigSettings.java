// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings and its Builder (d = setMinimumFetchIntervalInSeconds).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder d(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
