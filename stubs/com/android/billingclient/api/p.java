// Stand-in for Play Billing's QueryProductDetailsParams (shortened name p); p.b is one Product (id, type).
package com.android.billingclient.api;

import java.util.List;

public final class p {
    final List<b> products;

    p(List<b> products) {
        this.products = products;
    }

    public static a a() {
        return new a();
    }

    public static final class a {
        private List<b> products;

        public a b(List<b> products) {
            this.products = products;
            return this;
        }

        public p a() {
            return new p(products);
        }
    }

    public static final class b {
        final String id, type;

        b(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static a a() {
            return new a();
        }

        public static final class a {
            private String id, type;

            public a b(String productId) {
                this.id = productId;
                return this;
            }

            public a c(String productType) {
                this.type = productType;
                return this;
            }

            public b a() {
                return new b(id, type);
            }
        }
    }
}
