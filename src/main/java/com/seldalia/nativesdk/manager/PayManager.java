/*
 * Wraps the Play Billing client for in-app products and turns its results into JSON for SDK
 * callbacks. Public entry points check that billingClient exists and is ready, then query
 * products, purchases or history, or start a purchase. Every answer passes through
 * dispatchResult() or dispatchArrayResult(), which apply mapResponseCode(). Product details are
 * cached in the static productCache so later purchases and purchase reports can skip a query.
 * Purchase updates arrive in onPurchasesUpdated() and go to the callback last given to
 * startPurchase(). After 800 ms each purchased item is synced through OrderService and handed to
 * purchaseListener. billingClient must be assigned and connected first; BillingSetupListener
 * handles connection and reconnects.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.seldalia.nativesdk.api.OrderService;
import com.seldalia.nativesdk.interfaces.ResultCallback;
import com.seldalia.nativesdk.utils.ProductPriceUtils;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that also receives purchase updates through onPurchasesUpdated().
 * productCache is static and filled by every product query, including ids that were not requested.
 */
public final class PayManager implements PurchasesUpdatedListener {
    public static final HashMap<String, ProductDetails> productCache = new HashMap<>();
    /**
     * Volatile so the double-checked locking in getInstance() publishes a fully built instance to
     * other threads.
     */
    public static volatile PayManager instance;
    public BillingClient billingClient;
    /**
     * Shared with BillingSetupListener, which overwrites it on setup and on disconnect; it holds
     * 68601 until a setup result arrives.
     */
    public static int lastResponseCode = 68601;
    /**
     * Seconds to wait before each reconnect, indexed by retryCount; BillingSetupListener stops
     * scheduling once retryCount reaches the array length.
     */
    public final int[] retryDelays = {3, 6, 15, 30};
    public int retryCount = 0;

    /**
     * Receives the raw, unmapped billing code from queryProductDetailsAsync.
     */
    public interface ProductDetailsCallback {
        void onProductsLoaded(int code, List<ProductDetails> productDetailList);
    }

    public interface PurchaseListener {
        void onPurchased(ProductDetails product, Purchase purchase);
    }

    /**
     * Receives onPurchasesUpdated() results. startPurchase() replaces it with each new purchase's
     * callback, so only the latest caller hears about updates.
     */
    public com.seldalia.nativesdk.interfaces.PurchaseCallback listener = null;
    /**
     * Notified after a purchased item's order has been passed to OrderService.syncOrder.
     */
    public PurchaseListener purchaseListener = null;
    /**
     * Product type used by processPurchase() for its fallback query when the purchased product is
     * not in productCache.
     */
    public String productType = "inapp";

    /**
     * Callbacks waiting for billing setup; BillingSetupListener answers each with 0 and clears the
     * list after a successful setup.
     */
    public final ArrayList<ResultCallback> pendingRequests = new ArrayList<>();

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    // Builds the signed request string: first part, "--GP--", then the Base64 of the second part
    public static String encodeSignedRequest(String packageName, String signedDataJson) {
        // Example: first part "sig" and second part "{}" give "sig--GP--e30=". NO_WRAP keeps the
        // Base64 on one line. Callers pass the purchase signature first and the original purchase
        // JSON second.
        return packageName +
                "--GP--" +
                Base64.encodeToString(signedDataJson.getBytes(), Base64.NO_WRAP);
    }

    public void dispatchResult(
            final ResultCallback callback,
            int responseCode,
            JSONObject resultObject
    ) {
        if (callback != null) {
            // Every outgoing code is mapped here. SDK codes such as 68601 pass through
            // mapResponseCode's default branch unchanged, while billing codes are translated.
            callback.onResult(mapResponseCode(responseCode), resultObject);
        }
    }

    public void dispatchArrayResult(
            final com.seldalia.nativesdk.interfaces.PurchaseCallback callback,
            int responseCode,
            JSONArray resultObject
    ) {
        if (callback != null) {
            callback.onResult(mapResponseCode(responseCode), resultObject);
        }
    }

    private void handlePurchaseResult(
            ResultCallback originalCallback,
            BillingResult result,
            String purchaseToken
    ) {
        int code = result.getResponseCode();
        JSONObject object = null;
        if (code == 0) {
            object = new JSONObject();
            try {
                // The token echoed back is the one the consume call reported.
                object.put("purchaseToken", purchaseToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a successful consume schedules the follow-up with OrderService; any other code
            // is dispatched with a null object.
            OrderService.scheduleConsume(purchaseToken);
        }
        dispatchResult(originalCallback, code, object);
    }

    // Maps billing response codes to the SDK's result codes
    public int mapResponseCode(int responseCode) {
        // Codes 0 to 3 keep their value, -3 to -1 and 4 to 8 become values between 68607 and
        // 68618, and anything else is returned as is. For example, 7 becomes 68617 and 12 stays
        // 12.
        switch (responseCode) {
            case 0:
                return 0;
            case -3:
                return 68607;
            case -2:
                return 68608;
            case -1:
                return 68609;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 68614;
            case 5:
                return 68615;
            case 6:
                return 68616;
            case 7:
                return 68617;
            case 8:
                return 68618;
            default:
                return responseCode;
        }
    }

    private void sendProductDetails(final com.seldalia.nativesdk.interfaces.PurchaseCallback callback,
                                    int responseCode,
                                    List<ProductDetails> productDetailList) {
        JSONArray array = new JSONArray();
        if (productDetailList != null) {
            try {
                for (ProductDetails skuDetails : productDetailList) {
                    // Each returned product is cached before its JSON is built, so even one whose
                    // serialization throws below stays in the cache.
                    productCache.put(skuDetails.getProductId(), skuDetails);
                    // Stays "0" for non-"inapp" types or when getOneTimePurchaseOfferDetails()
                    // returns null.
                    String fullPrice = "0";

                    if (skuDetails.getProductType().equals("inapp")) {
                        ProductDetails.OneTimePurchaseOfferDetails offer = skuDetails.getOneTimePurchaseOfferDetails();
                        if (offer != null) {
                            fullPrice = offer.getFormattedPrice();
                        }
                    }

                    String currencyCode = ProductPriceUtils.getCurrencyCode(skuDetails);
                    long priceLong = ProductPriceUtils.getPriceMicros(skuDetails);

                    // Strip digits, spaces and separators to keep only the currency symbol
                    String currencySymbol = (fullPrice != null ? fullPrice : "").replaceAll("[\\d\\s,.]", "");

                    // The currencySymbol above turns "$1.99" into "$" and "1,99 €" into "€"; a
                    // fullPrice of "0" gives an empty symbol.
                    JSONObject object = new JSONObject();
                    object.put("productID", skuDetails.getProductId());
                    object.put("title", skuDetails.getTitle());
                    object.put("description", skuDetails.getDescription());
                    object.put("imageURI", "");
                    // The price is in millionths, so dividing by 1e6 turns 1990000 into 1.99.
                    object.put("price", priceLong / 1e6);
                    object.put("fullPrice", fullPrice);
                    object.put("priceCurrencyCode", currencyCode);
                    object.put("priceCurrencySymbol", currencySymbol);

                    array.put(object);
                }
            } catch (Exception e) {
                // An exception ends the loop, but the products already added are still dispatched.
                e.printStackTrace();
            }
        }
        dispatchArrayResult(callback, responseCode, array);
    }

    private void sendPurchaseHistory(
            final com.seldalia.nativesdk.interfaces.PurchaseCallback callback,
            BillingResult result,
            List<PurchaseHistoryRecord> purchaseHistoryRecordList
    ) {
        JSONArray array = new JSONArray();

        int code = result.getResponseCode();
        // A non-zero code or a null list yields an empty array, dispatched with that code.
        if (code == 0 && purchaseHistoryRecordList != null) {
            try {
                SdkUtils.logDebug("purchaseHistoryRecordList count: " + purchaseHistoryRecordList.size());
                for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                    if (record == null) continue;

                    JSONObject object = new JSONObject();
                    List<String> products = record.getProducts();
                    String productID = "";
                    // Only the first product id is kept; a record without products gets an empty
                    // id.
                    if (products.size() > 0) {
                        productID = products.get(0);
                    }
                    object.put("productID", productID);
                    // Milliseconds become whole seconds by long division, for example 1234567
                    // becomes 1234.
                    object.put("purchaseTime", record.getPurchaseTime() / 1000);
                    object.put("purchaseToken", record.getPurchaseToken());
                    object.put("signedRequest", encodeSignedRequest(record.getSignature(), record.getOriginalJson()));
                    // History entries always get an empty paymentID, whereas purchaseToJson fills
                    // it from the order id.
                    object.put("paymentID", "");
                    object.put("isConsumed", false);
                    object.put("developerPayload", record.getDeveloperPayload());

                    array.put(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dispatchArrayResult(callback, code, array);
    }

    /**
     * Builds the flow for a single product. appUserID is attached only when it is non-empty. A
     * non-zero result is only logged here; the purchase outcome reaches the listener through
     * onPurchasesUpdated().
     */
    public void launchBillingFlow(Activity activity, ProductDetails skuDetails, String appUserID) {
        // Only one product is placed in the flow, with no offer token.
        BillingFlowParams.ProductDetailsParams product =
                BillingFlowParams.ProductDetailsParams
                        .newBuilder()
                        .setProductDetails(skuDetails)
                        .build();

        BillingFlowParams.Builder builder =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(ImmutableList.of(product));

        if (!TextUtils.isEmpty(appUserID)) {
            builder.setObfuscatedAccountId(appUserID);
        }

        BillingFlowParams params = builder.build();

        // Uses billingClient without a readiness check; startPurchase() makes that check before
        // calling this.
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != 0) SdkUtils.logDebug(
                "launchBillingFlow result: " +
                        result.getResponseCode() +
                        " debug: " +
                        result.getDebugMessage());
    }

    public void startPurchase(
            final Activity activity,
            final String productId,
            final String appUserID,
            final com.seldalia.nativesdk.interfaces.PurchaseCallback callback
    ) {
        // Answers 68601 when the client is missing or not ready and 68604 for an empty product id;
        // in both cases the callback gets a null array.
        if (isClientUnavailable()) {
            dispatchArrayResult(callback, 68601, null);
            SdkUtils.logDebug("PayManager may be not init.");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            dispatchArrayResult(callback, 68604, null);
            return;
        }

        // Set before launching so that onPurchasesUpdated() reports this purchase to this callback.
        this.listener = callback;
        // processPurchase() uses this type if the purchased product has to be queried again.
        this.productType = "inapp";

        // A cached product launches the flow at once, with no new query.
        ProductDetails cached = productCache.get(productId);
        if (cached != null) {
            launchBillingFlow(activity, cached, appUserID);
            return;
        }

        List<String> productIdsList = new ArrayList<>();
        productIdsList.add(productId);

        // The lambda receives the raw billing code, so 0 means success here.
        queryProductDetailsAsync(productIdsList, "inapp", (code, list) -> {
            boolean found = false;
            if (code == 0 && list != null) {
                try {
                    for (ProductDetails product : list) {
                        String pid = product.getProductId();
                        if (TextUtils.isEmpty(pid)) continue;
                        // Every returned product is cached, not only the requested one.
                        productCache.put(pid, product);
                        SdkUtils.logDebug("purchase query product Id: " + pid);
                        if (pid.equals(productId)) {
                            found = true;
                            launchBillingFlow(activity, product, appUserID);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 68603 covers a failed query, a reply without the requested id, and an exception
            // raised before the match.
            if (!found) {
                dispatchArrayResult(callback, 68603, null);
            }
        });
    }

    public void queryPurchaseHistory(final com.seldalia.nativesdk.interfaces.PurchaseCallback callback) {
        if (isClientUnavailable()) {
            dispatchArrayResult(callback, 68601, null);
            SdkUtils.logDebug("PayManager may be not init.");
            return;
        }

        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams
                .newBuilder()
                .setProductType("inapp")
                .build();

        // Fetches in-app history only; sendPurchaseHistory builds the JSON array and dispatches
        // the code.
        billingClient.queryPurchaseHistoryAsync(
                params,
                (result, purchaseHistoryRecordList) -> sendPurchaseHistory(
                        callback,
                        result,
                        purchaseHistoryRecordList
                ));
    }

    public void queryProductDetails(
            final List<String> productIds,
            final com.seldalia.nativesdk.interfaces.PurchaseCallback callback
    ) {
        if (isClientUnavailable()) {
            dispatchArrayResult(callback, 68601, null);
            SdkUtils.logDebug("PayManager may be not init.");
            return;
        }
        // An empty id list is answered with 68604 and no query is made.
        if (productIds.isEmpty()) {
            dispatchArrayResult(callback, 68604, null);
            return;
        }

        queryProductDetailsAsync(productIds, "inapp", (responseCode, list) -> {
            sendProductDetails(callback, responseCode, list);
        });
    }

    public void processPurchase(Purchase purchase) {
        String productId = getPurchaseProductId(purchase);
        // Looked up by the purchase's first product id.
        ProductDetails product = productCache.get(productId);

        if (product != null) {
            // A cache hit syncs the order and notifies purchaseListener at once. A miss defers
            // both to onProductQueriedForPurchase, after a query using productType.
            OrderService.syncOrder(product, purchase, 0);
            if (this.purchaseListener != null) {
                this.purchaseListener.onPurchased(product, purchase);
            }
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        queryProductDetailsAsync(skuList, productType, (code, productDetailsList) -> onProductQueriedForPurchase(
                productId,
                purchase,
                code,
                productDetailsList));
    }

    private void processPurchaseDelayed(Purchase purchase) {
        // Target of the runnable that onPurchasesUpdated() posts; it forwards to
        // processPurchase().
        processPurchase(purchase);
    }

    public String getPurchaseProductId(Purchase purchase) {
        List<String> ids = purchase.getProducts();
        String productId = "";
        // A purchase without products yields an empty id.
        if (ids.size() > 0) {
            productId = ids.get(0);
        }
        return productId;
    }

    private void onProductQueriedForPurchase(
            String productId,
            Purchase purchase,
            int code,
            List<ProductDetails> productDetailsList
    ) {
        if (code == 0 && productDetailsList != null) {
            try {
                for (ProductDetails product : productDetailsList) {
                    String pid = product.getProductId();
                    // Products are cached up to and including the match; the loop breaks there, so
                    // later entries stay uncached.
                    productCache.put(pid, product);

                    // A failed query or a reply without the id ends silently: no order sync and no
                    // purchaseListener call.
                    if (pid.equals(productId)) {
                        OrderService.syncOrder(product, purchase, 0);
                        if (this.purchaseListener != null) {
                            this.purchaseListener.onPurchased(product, purchase);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like processPurchase() but only syncs the order and never notifies purchaseListener;
     * type sets the product type of the fallback query.
     */
    public void reportPurchase(String type, Purchase purchase) {
        String productId = getPurchaseProductId(purchase);
        ProductDetails product = productCache.get(productId);

        if (product != null) {
            OrderService.syncOrder(product, purchase, 0);
            return;
        }

        List<String> ids = new ArrayList<>();
        ids.add(productId);
        queryProductDetailsAsync(ids, type, (code, productDetails) ->
                reportPurchaseIfMatched(productId, purchase, code, productDetails));
    }

    public static void reportPurchaseIfMatched(
            String productId,
            Purchase purchase,
            int responseCode,
            List<ProductDetails> productDetailsList
    ) {
        if (responseCode == 0 && productDetailsList != null) {
            try {
                // Unlike onProductQueriedForPurchase, this loop does not stop at the match, so
                // every non-empty returned id is cached.
                for (ProductDetails product : productDetailsList) {
                    String pid = product.getProductId();
                    if (TextUtils.isEmpty(pid)) continue;
                    productCache.put(pid, product);
                    if (pid.equals(productId)) {
                        OrderService.syncOrder(product, purchase, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only purchases with getPurchaseState() == 1 are added and reported. With code 0 and a null
     * list, the loop throws inside the try and an empty array is dispatched.
     */
    private void handleInAppPurchases(String type,
                                      com.seldalia.nativesdk.interfaces.PurchaseCallback callback,
                                      BillingResult billingResult,
                                      List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        JSONArray array = new JSONArray();

        if (code == 0) {
            try {
                for (Purchase purchase : purchases) {
                    if (purchase == null) continue;

                    if (purchase.getPurchaseState() == 1) {
                        array.put(purchaseToJson(purchase));
                        // Each call to queryPurchases() therefore passes every purchased item to
                        // OrderService again, either straight from the cache or after a product
                        // query.
                        reportPurchase(type, purchase);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-zero code dispatches an empty array with the mapped code.
        dispatchArrayResult(callback, code, array);
    }

    public void consumePurchase(
            String purchaseToken,
            final ResultCallback callback
    ) {
        if (isClientUnavailable()) {
            dispatchResult(callback, 68601, null);
            SdkUtils.logDebug("PayManager may be not init.");
            return;
        }
        ConsumeParams params =
                ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // handlePurchaseResult receives the token that the consume call reports, together with the
        // caller's callback.
        billingClient.consumeAsync(params, (billingResult, token) -> handlePurchaseResult(callback, billingResult, token));
    }

    public void queryPurchases(final com.seldalia.nativesdk.interfaces.PurchaseCallback callback) {
        if (isClientUnavailable()) {
            dispatchArrayResult(callback, 68601, null);
            SdkUtils.logDebug("PayManager may be not init.");
            return;
        }
        final String INAPP = "inapp";
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(INAPP).build();
        // Queries in-app purchases only; handleInAppPurchases reports each purchased item and
        // dispatches the array.
        billingClient.queryPurchasesAsync(params, (billingResult, purchaseList)
                -> handleInAppPurchases(INAPP, callback, billingResult, purchaseList));
    }

    /**
     * True when there is no client or its isReady() check returns false. Every public entry point
     * answers 68601 in that case.
     */
    public boolean isClientUnavailable() {
        return billingClient == null || !billingClient.isReady();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // Stays null for non-zero codes and for code 0 with a null list, so in those cases the
        // listener gets a null array.
        JSONArray array = null;

        if (code == 0 && purchases != null) {
            array = new JSONArray();

            for (Purchase purchase : purchases) {
                if (purchase == null) continue;

                // Only purchaseState 1 is added and processed; other states are skipped without
                // any report.
                if (purchase.getPurchaseState() == 1) {
                    JSONObject object = purchaseToJson(purchase);
                    array.put(object);
                    // processPurchase runs 800 ms later on the main handler, after the listener
                    // has already received this array.
                    SdkUtils.getMainHandler().postDelayed(
                            () -> processPurchaseDelayed(purchase),
                            800);
                }
            }
        } else if (code == 0) {
            // Code 0 without a purchase list is reported as 68600.
            code = 68600;
        }
        // listener is the callback set by the latest startPurchase(); if none was set, nothing is
        // dispatched.
        dispatchArrayResult(listener, code, array);
    }

    public JSONObject purchaseToJson(Purchase purchase) {
        // Takes the payload from getAccountIdentifiers().getObfuscatedAccountId() when
        // getAccountIdentifiers() is non-null, and from getDeveloperPayload() otherwise.
        String developerPayload = (purchase.getAccountIdentifiers() != null)
                ? purchase.getAccountIdentifiers().getObfuscatedAccountId()
                : purchase.getDeveloperPayload();
        JSONObject object = new JSONObject();
        try {
            object.put("productID", getPurchaseProductId(purchase));
            object.put("purchaseTime", purchase.getPurchaseTime() / 1000);
            object.put("purchaseToken", purchase.getPurchaseToken());
            object.put("signedRequest", encodeSignedRequest(purchase.getSignature(), purchase.getOriginalJson()));
            // paymentID carries the order id here, unlike purchase history entries; isConsumed is
            // always false.
            object.put("paymentID", purchase.getOrderId());
            object.put("isConsumed", false);
            object.put("developerPayload", developerPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void queryProductDetailsAsync(
            List<String> skuList,
            String skuType,
            ProductDetailsCallback callback
    ) {

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every id gets the same product type, and an empty list is passed straight to the billing
        // client.
        for (String productId : skuList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(skuType)
                    .build();
            productList.add(product);
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.copyOf(productList))
                .build();

        billingClient.queryProductDetailsAsync(params, (responseResult, productDetailsList) -> {
            int resultCode = responseResult.getResponseCode();
            String debugMessage = responseResult.getDebugMessage();
            SdkUtils.logDebug("queryProductDetailsAsync Response code: " +
                    responseResult.getResponseCode() +
                    " debug message: " +
                    debugMessage);
            // The raw billing code is passed on unmapped: callers compare it with 0, and
            // sendProductDetails maps it when dispatching. Every caller in this class passes a
            // lambda, so callback is never null here.
            callback.onProductsLoaded(resultCode, productDetailsList);
        });
    }

}
