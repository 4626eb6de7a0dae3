// Stand-in for Play Billing's BillingClientStateListener (shortened name e): a = setup finished, b = disconnected.
package com.android.billingclient.api;

public interface e {
    void a(BillingResult billingResult);

    void b();
}
