// Stand-in for Facebook's AccessToken (shortened name u): granted permissions and expiry; e = current token, q = expired.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class u {
    private static u current;
    final Set<String> permissions;
    private final long expires;

    public u(Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
        this.expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
    }

    public static u e() {
        return current;
    }

    public static void setCurrent(u token) {
        current = token;
    }

    public boolean q() {
        return System.currentTimeMillis() >= expires;
    }
}
