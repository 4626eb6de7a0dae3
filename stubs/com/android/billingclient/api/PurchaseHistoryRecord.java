// Stand-in for Play Billing's PurchaseHistoryRecord: the record of a purchase, kept after it is consumed.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    /**
     * Wraps a Purchase and forwards every getter to it, whereas Play Billing builds the record
     * from its own JSON and signature.
     */
    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getDeveloperPayload() {
        return purchase.getDeveloperPayload();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public String getSignature() {
        return purchase.getSignature();
    }
}
