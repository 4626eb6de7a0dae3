// Stand-in for Play Billing's ConsumeParams (shortened name h).
package com.android.billingclient.api;

public final class h {
    final String token;

    h(String token) {
        this.token = token;
    }

    public static a b() {
        return new a();
    }

    public static final class a {
        private String token;

        public a b(String purchaseToken) {
            this.token = purchaseToken;
            return this;
        }

        public h a() {
            return new h(token);
        }
    }
}
