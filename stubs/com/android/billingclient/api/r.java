// Stand-in for Play Billing's QueryPurchasesParams (shortened name r): the product type asked for.
package com.android.billingclient.api;

public final class r {
    final String type;

    r(String type) {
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

        public r a() {
            return new r(type);
        }
    }
}
