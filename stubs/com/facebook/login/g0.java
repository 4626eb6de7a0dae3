// Stand-in for Facebook's LoginResult (shortened name g0): a = the access token.
package com.facebook.login;

import com.facebook.u;

public class g0 {
    private final u token;

    public g0(u token) {
        this.token = token;
    }

    public u a() {
        return token;
    }
}
