// Stand-in for Play Billing's ProductDetails (the readable names; k is the shortened one).
package com.android.billingclient.api;

public class ProductDetails {
    final String productId, productType, title, description;
    final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, String title, String description, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.offer = offer;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        final String formattedPrice, currencyCode;
        final long priceMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceMicros, String currencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        // The currency code.
        public String c() {
            return currencyCode;
        }
    }
}
