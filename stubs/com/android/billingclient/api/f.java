// Stand-in for Play Billing's BillingFlowParams (shortened name f); f.b is ProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public final class f {
    final List<b> products;
    final String accountId;

    f(List<b> products, String accountId) {
        this.products = products;
        this.accountId = accountId;
    }

    public static a a() {
        return new a();
    }

    public static final class a {
        private List<b> products;
        private String accountId = "";

        public a c(List<b> products) {
            this.products = products;
            return this;
        }

        // The obfuscated account id.
        public a b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public f a() {
            return new f(products, accountId);
        }
    }

    public static final class b {
        final k product;

        b(k product) {
            this.product = product;
        }

        public static a a() {
            return new a();
        }

        public static final class a {
            private k product;

            public a b(k product) {
                this.product = product;
                return this;
            }

            public b a() {
                return new b(product);
            }
        }
    }
}
