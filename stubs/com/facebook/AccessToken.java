// Stand-in for Facebook's AccessToken: granted permissions and expiry, and the current token.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    final Set<String> permissions;
    private final long expires;

    public AccessToken(Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
        // The token has a fixed sixty-day life; real tokens take their expiry from the login.
        this.expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrent(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
