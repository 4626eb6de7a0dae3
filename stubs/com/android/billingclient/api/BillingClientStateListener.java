// Stand-in for Play Billing's BillingClientStateListener: setup finished, service disconnected.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
