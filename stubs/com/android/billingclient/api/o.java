// Stand-in for Play Billing's PurchasesUpdatedListener (shortened name o).
package com.android.billingclient.api;

import java.util.List;

public interface o {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
