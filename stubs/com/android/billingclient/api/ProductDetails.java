// Stand-in for Play Billing's ProductDetails: id, type, title, description and the one-time offer.
package com.android.billingclient.api;

public class ProductDetails {
    final String productId, productType, title, description;
    final OneTimePurchaseOfferDetails offer;

    /**
     * Built directly from these fields, whereas Play Billing's ProductDetails is parsed from the
     * product JSON it receives.
     */
    ProductDetails(String productId, String productType, String title, String description, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.offer = offer;
    }

    public String getDescription() {
        return description;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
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

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }
    }
}
