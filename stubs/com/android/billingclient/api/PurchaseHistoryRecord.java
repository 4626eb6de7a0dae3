// Stand-in for Play Billing's PurchaseHistoryRecord: the record of a purchase, kept after it is consumed.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public String a() {
        return purchase.b();
    }

    public String b() {
        return purchase.d();
    }

    public List<String> c() {
        return purchase.e();
    }

    public long d() {
        return purchase.g();
    }

    public String e() {
        return purchase.h();
    }

    public String f() {
        return purchase.i();
    }
}
