// Stand-in for Play Billing's QueryProductDetailsParams: a list of Product (id, type).
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products;

        public Builder setProductList(List<Product> products) {
            this.products = products;
            return this;
        }

        /**
         * A null or empty list passes; Play Billing's build throws IllegalArgumentException.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String id, type;

        Product(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String id, type;

            public Builder setProductId(String productId) {
                this.id = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.type = productType;
                return this;
            }

            /**
             * An unset id or type passes; Play Billing's build rejects it.
             */
            public Product build() {
                return new Product(id, type);
            }
        }
    }
}
