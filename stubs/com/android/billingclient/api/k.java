// Stand-in for Play Billing's ProductDetails under its shortened name k: a description, b offer, c id, d type, e title.
package com.android.billingclient.api;

public class k extends ProductDetails {
    k(String productId, String productType, String title, String description, a offer) {
        super(productId, productType, title, description, offer);
    }

    public String a() {
        return description;
    }

    public a b() {
        return (a) offer;
    }

    public String c() {
        return productId;
    }

    public String d() {
        return productType;
    }

    public String e() {
        return title;
    }

    public static class a extends OneTimePurchaseOfferDetails {
        a(String formattedPrice, long priceMicros, String currencyCode) {
            super(formattedPrice, priceMicros, currencyCode);
        }

        // The formatted price.
        public String a() {
            return formattedPrice;
        }
    }
}
