// Stand-in for Play Billing's BillingClient: an in-memory store that holds nothing unless a test adds it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {
    static final List<ProductDetails> products = new ArrayList<>();
    static final List<Purchase> purchases = new ArrayList<>();
    static final List<Purchase> history = new ArrayList<>();
    static boolean nextPurchaseSucceeds;

    public abstract void endConnection();

    // Test hooks: the only way products and purchases appear.
    public static ProductDetails addTestProduct(String productId, String type, String formattedPrice, long priceMicros, String currencyCode) {
        ProductDetails.OneTimePurchaseOfferDetails offer = "inapp".equals(type) ? new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currencyCode) : null;
        ProductDetails product = new ProductDetails(productId, type, productId, "", offer);
        products.add(product);
        return product;
    }

    public static Purchase addTestPurchase(String packageName, String productId) {
        return hold(new Purchase(packageName, productId, "inapp", ""));
    }

    // Makes the next purchase flow for a held product succeed instead of being cancelled.
    public static void setNextPurchaseSucceeds(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    public static void resetTestData() {
        products.clear();
        purchases.clear();
        history.clear();
        nextPurchaseSucceeds = false;
    }

    static Purchase hold(Purchase purchase) {
        purchases.add(purchase);
        history.add(purchase);
        return purchase;
    }
}
