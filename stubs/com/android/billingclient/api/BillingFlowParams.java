// Stand-in for Play Billing's BillingFlowParams, with its ProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> products;
    final String accountId;

    BillingFlowParams(List<ProductDetailsParams> products, String accountId) {
        this.products = products;
        this.accountId = accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> products;
        private String accountId = "";

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
            this.products = products;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * A null or empty product list is accepted here, while Play Billing's build throws
         * IllegalArgumentException when no product details are given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(products, accountId);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails product;

        ProductDetailsParams(ProductDetails product) {
            this.product = product;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails product;

            public Builder setProductDetails(ProductDetails product) {
                this.product = product;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(product);
            }
        }
    }
}
