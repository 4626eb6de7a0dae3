/*
 * Reports Google Play purchases to the backend in two independent steps: syncOrder posts the
 * purchase details, and consumeOrder posts the purchase token with a consume time. Both build a
 * signed parameter map and post it as JSON. On any failure, each reschedules itself on the main
 * handler, using the delay in retryDelaysMs for the current round, for up to four further
 * attempts. On the first failure each step also saves the request through FirestoreRepository,
 * with the error attached. The endpoint URLs come from ApiEndpoints, so its initUrls should have
 * run first.
 */
package com.seldalia.nativesdk.api;

import android.os.Build;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.HttpHelper;
import com.seldalia.nativesdk.lib.UserDataHolder;
import com.seldalia.nativesdk.manager.PayManager;
import com.seldalia.nativesdk.server.FirestoreRepository;
import com.seldalia.nativesdk.utils.JsonResults;
import com.seldalia.nativesdk.utils.ProductPriceUtils;
import com.seldalia.nativesdk.utils.RequestSigner;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后端订单对账：同步（sync）与消耗（consume）两段式，
 * 定时重试直到成功或达到上限。
 */
public final class OrderService {

    /** 定时任务对应的重试延迟（毫秒），索引即当前轮次。 */
    public static final int[] retryDelaysMs = {5000, 20000, 60000, 120000};

    /**
     * 将 Purchase 同步给后端。内部按 {@link #retryDelaysMs} 递归重试，
     * 直到收到成功响应或达到最大重试次数。
     */
    public static void syncOrder(ProductDetails details, Purchase purchase, int currentLoop) {
        // Converts micros to a decimal amount: 4990000 micros gives 4.99, which is sent as the
        // string "4.99".
        double price = ProductPriceUtils.getPriceMicros(details) / 1E06;
        final String priceVal = String.valueOf(price);
        final String currencyCode = ProductPriceUtils.getCurrencyCode(details);
        // PayManager packs the purchase signature and original JSON into a single field.
        final String signedRequestToSend = PayManager.encodeSignedRequest(purchase.getSignature(), purchase.getOriginalJson());

        HashMap<String, String> param = new HashMap<String, String>() {{
            put("platform", "Android");
            put("package_name", AppConfig.packageName);
            put("device_id", AppConfig.deviceId);
            put("user_id", UserDataHolder.getOpenUserId());
            put("app_version_name", AppConfig.versionName);
            put("app_version_code", AppConfig.versionCode);
            // Runs inside the map initializer, after the version fields are put and before
            // country_code is read below.
            AppConfig.refresh();
            put("system_version", Build.VERSION.RELEASE);
            // countryCode is lower-cased with Locale.ROOT, so the result does not depend on the
            // device locale.
            put("country_code", AppConfig.countryCode.toLowerCase(Locale.ROOT));
            put("product_id", details.getProductId());
            put("price", priceVal);
            put("currency_code", currencyCode);
            put("payment_id", purchase.getOrderId());
            // getPurchaseTime() 是毫秒时间戳，换算成秒
            put("purchase_time", "" + purchase.getPurchaseTime() / 1000);
            put("purchase_token", purchase.getPurchaseToken());
            put("signed_request", signedRequestToSend);
        }};

        // Signing runs after every parameter is in the map, and the JSON body is then built from
        // that same map.
        RequestSigner.signRequest(param);

        JSONObject syncRequest = new JSONObject(param);
        HttpHelper.postJson(ApiEndpoints.syncOrderUrl, syncRequest, (success, data) -> {
            JSONObject errorData = null;
            if (success) {
                // A missing errorCode reads as -1 and takes the failure path.
                int errorCode = data.optInt("errorCode", -1);
                String errorMessage;
                // Success needs both errorCode 0 and a data object. An errorCode of 0 with no data
                // object falls through to the retry path with errorData still null.
                if (errorCode == 0) {
                    JSONObject dataObj = data.optJSONObject("data");
                    if (dataObj != null) {
                        LogHelper.logConcat("Sync Order OK: ", dataObj.optString("id"));
                        return;
                    }
                } else {
                    errorMessage = HttpHelper.getErrorMessage(data);
                    errorData = JsonResults.errorJson(errorMessage, SdkUtils.getCallerLocation(1));
                    SdkUtils.logDebug(errorData.toString());
                }
            } else {
                // On a transport failure, the callback's data itself becomes the error payload.
                errorData = data;
            }

            // Rounds 0 to 3 each schedule one more attempt, so there are at most five posts: the
            // first, then retries after 5 s, 20 s, 60 s and 120 s. Keeping currentLoop below 4
            // keeps the index inside retryDelaysMs.
            if (currentLoop < 4) {
                // Only the round-0 failure is stored, keyed by order id, with errorData added to
                // the request when present.
                if (currentLoop == 0) {
                    if (errorData != null) {
                        try {
                            syncRequest.put("errorData", errorData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    FirestoreRepository.saveOrderSync(purchase.getOrderId(), syncRequest.toString());
                }
                SdkUtils.getMainHandler().postDelayed(() -> {
                    syncOrder(details, purchase, currentLoop + 1);
                }, retryDelaysMs[currentLoop]);

            }
            // Logged on every failed round, including the last one, which schedules nothing.
            SdkUtils.logDebug("orderSync fail: " + data);

        });
    }

    /** 延迟 3 秒提交消耗信息（purchase_token + consume_time），内含自己的重试。 */
    public static void scheduleConsume(String paymentId) {
        // The consume report starts 3 seconds later at round 0.
        SdkUtils.getMainHandler().postDelayed(() -> {
            consumeOrder(paymentId, 0);
        }, 3000);

    }

    /**
     * Posts the consume record and retries on the same schedule as syncOrder. The argument is sent
     * as purchase_token even though it is named paymentId.
     */
    public static void consumeOrder(String paymentId, int currentLoop) {

        HashMap<String, String> param = new HashMap<String, String>() {{
            put("platform", "Android");
            put("package_name", AppConfig.packageName);
            put("purchase_token", paymentId);
            // The time is taken again on each round, so every retry carries the time of its own
            // attempt.
            put("consume_time", "" + SdkUtils.currentTimeSeconds());
        }};

        RequestSigner.signRequest(param);

        JSONObject consumeRequest = new JSONObject(param);
        HttpHelper.postJson(ApiEndpoints.consumeOrderUrl, consumeRequest, (success, data) -> {
            JSONObject errorData = null;
            if (success) {
                int errorCode = data.optInt("errorCode", -1);
                String errorMessage;
                if (errorCode == 0) {
                    JSONObject dataObj = data.optJSONObject("data");
                    if (dataObj != null) {
                        LogHelper.logConcat("Consume Order OK: ", dataObj.optString("id"));
                        return;
                    }
                } else {
                    errorMessage = HttpHelper.getErrorMessage(data);
                    errorData = JsonResults.errorJson(errorMessage, SdkUtils.getCallerLocation(1));
                    SdkUtils.logDebug(errorData.toString());
                }
            } else {
                errorData = data;
            }

            // Same schedule as syncOrder: up to four more attempts, with only the round-0 failure
            // stored through saveOrderConsume, keyed by the token.
            if (currentLoop < 4) {
                if (currentLoop == 0) {
                    if (errorData != null) {
                        try {
                            consumeRequest.put("errorData", errorData);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    FirestoreRepository.saveOrderConsume(paymentId, consumeRequest.toString());
                }
                SdkUtils.getMainHandler().postDelayed(() -> {
                    consumeOrder(paymentId, currentLoop + 1);
                }, retryDelaysMs[currentLoop]);
            }
            SdkUtils.logDebug("orderConsume fail: " + data);

        });
    }


}
