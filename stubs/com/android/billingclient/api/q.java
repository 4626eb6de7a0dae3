// Stand-in for Play Billing's QueryPurchaseHistoryParams (shortened name q): the product type asked for.
package com.android.billingclient.api;

public final class q {
    final String type;

    q(String type) {
        this.type = type;
    }

    public static a a() {
        return new a();
    }

    public static final class a {
        private String type;

        public a b(String productType) {
            this.type = productType;
            return this;
        }

        public q a() {
            return new q(type);
        }
    }
}
