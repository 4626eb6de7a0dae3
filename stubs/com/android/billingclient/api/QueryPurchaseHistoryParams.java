// Stand-in for Play Billing's QueryPurchaseHistoryParams: the product type asked for.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    final String type;

    QueryPurchaseHistoryParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String type;

        public Builder setProductType(String productType) {
            this.type = productType;
            return this;
        }

        /**
         * An unset type passes; Play Billing's build throws IllegalArgumentException.
         */
        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(type);
        }
    }
}
