// Stand-in for Play Billing's BillingClient: answers from an in-memory store that holds nothing unless a test adds it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    static final int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    static final List<ProductDetails> products = new ArrayList<>();
    static final List<Purchase> purchases = new ArrayList<>();
    static final List<Purchase> history = new ArrayList<>();
    static boolean nextPurchaseSucceeds;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub; the real client binds to the Play Store service through
     * it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Only returns the builder in this stub; in Play Billing it turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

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

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private BillingResult result(int code) {
        return new BillingResult(connected ? code : SERVICE_DISCONNECTED, "");
    }

    /**
     * Connects at once and always reports OK in this stub, where Play Billing binds to the Play
     * Store service and can fail or disconnect later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        post(() -> stateListener.onBillingSetupFinished(result(OK)));
    }

    public boolean isReady() {
        return connected;
    }

    public void endConnection() {
        connected = false;
    }

    private static ProductDetails heldProduct(String productId, String type) {
        for (ProductDetails product : products) {
            if (product.getProductId().equals(productId) && (type == null || product.getProductType().equals(type))) return product;
        }
        return null;
    }

    /**
     * No purchase screen is shown in this stub. The outcome comes from the in-memory store and
     * nextPurchaseSucceeds, which is cleared after one success, so by default every flow reports
     * USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.products.isEmpty() ? null : params.products.get(0);
        ProductDetails product = item == null ? null : heldProduct(item.product.getProductId(), item.product.getProductType());
        int code = OK;
        boolean owned = false;
        for (Purchase p : purchases) owned |= product != null && p.getProducts().contains(product.getProductId());
        if (product == null) code = ITEM_UNAVAILABLE;
        else if (owned) code = ITEM_ALREADY_OWNED;
        BillingResult launch = result(code);
        if (launch.getResponseCode() != OK) {
            post(() -> listener.onPurchasesUpdated(launch, null));
        } else if (nextPurchaseSucceeds) {
            nextPurchaseSucceeds = false;
            Purchase purchase = hold(new Purchase(activity.getPackageName(), product.getProductId(), product.getProductType(), params.accountId));
            post(() -> listener.onPurchasesUpdated(result(OK), Collections.singletonList(purchase)));
        } else {
            post(() -> listener.onPurchasesUpdated(result(USER_CANCELED), null));
        }
        return launch;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener callback) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            ProductDetails product = heldProduct(wanted.id, wanted.type);
            if (connected && product != null) found.add(product);
        }
        post(() -> callback.onProductDetailsResponse(result(OK), found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener callback) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase p : history) {
            if (connected && p.type.equals(params.type)) records.add(new PurchaseHistoryRecord(p));
        }
        post(() -> callback.onPurchaseHistoryResponse(result(OK), records));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener callback) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) {
            if (connected && p.type.equals(params.type)) found.add(p);
        }
        post(() -> callback.onQueryPurchasesResponse(result(OK), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener callback) {
        Purchase owned = null;
        for (Purchase p : purchases) {
            if (p.getPurchaseToken().equals(params.token)) owned = p;
        }
        if (connected && owned != null) purchases.remove(owned);
        BillingResult consumed = result(owned != null ? OK : ITEM_NOT_OWNED);
        post(() -> callback.onConsumeResponse(consumed, params.token));
    }
}
