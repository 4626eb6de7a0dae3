// Stand-in for Firebase Installations (h; l = getInstance, a = getToken): an auth token made once per process.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class h {
    private static final h instance = new h();
    private String token;

    public static h l() {
        return instance;
    }

    public synchronized Task<InstallationTokenResult> a(boolean forceRefresh) {
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new InstallationTokenResult(token));
    }

    /** b = getToken. */
    public static class InstallationTokenResult {
        private final String token;

        InstallationTokenResult(String token) {
            this.token = token;
        }

        public String b() {
            return token;
        }
    }
}
