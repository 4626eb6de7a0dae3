// Stand-in for Play Billing's Purchase: order id, token, JSON and signature are computed from what it holds.
package com.android.billingclient.api;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Purchase {
    private static int count;
    final String type;
    private final String orderId, productId, accountId, token, json, signature;
    private final long time;

    Purchase(String packageName, String productId, String type, String accountId) {
        this.type = type;
        this.productId = productId;
        this.accountId = accountId;
        this.time = System.currentTimeMillis();
        this.orderId = String.format(Locale.US, "GPA.0000-0000-0000-%05d", ++count);
        this.token = digest(orderId + productId + time).replace('/', '_').replace('+', '-');
        try {
            JSONObject o = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", time)
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("acknowledged", false);
            if (!accountId.isEmpty()) o.put("obfuscatedAccountId", accountId);
            this.json = o.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The signature is a Base64 SHA-256 digest of the JSON, not the RSA signature Play Billing
        // gives, so checking it against the app's public key fails.
        this.signature = digest(json);
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static final class AccountIdentifiers {
        private final String accountId;

        AccountIdentifiers(String accountId) {
            this.accountId = accountId;
        }

        // The obfuscated account id given to the purchase flow.
        public String getObfuscatedAccountId() {
            return accountId;
        }
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountId.isEmpty() ? null : new AccountIdentifiers(accountId);
    }

    // Developer payload: none.
    public String getDeveloperPayload() {
        return "";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return json;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    // Purchase state: 1, purchased.
    public int getPurchaseState() {
        // This never reports pending (2), which Play Billing does for a purchase still awaiting
        // payment.
        return 1;
    }

    public long getPurchaseTime() {
        return time;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }
}
