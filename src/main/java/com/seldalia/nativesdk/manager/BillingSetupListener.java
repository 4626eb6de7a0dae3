/*
 * Handles the billing client's connection events for PayManager. A successful setup answers every
 * ResultCallback queued in pendingRequests and empties the queue. A disconnect stores 68609 in the
 * shared PayManager.lastResponseCode and schedules a reconnect on the main handler after
 * retryDelays[retryCount] seconds.
 */
package com.seldalia.nativesdk.manager;

import android.os.Handler;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.seldalia.nativesdk.interfaces.ResultCallback;
import com.seldalia.nativesdk.utils.SdkUtils;

public final class BillingSetupListener implements BillingClientStateListener {
    public final PayManager manager;

    public BillingSetupListener(PayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        SdkUtils.logDebug("onBillingSetupFinished: " + billingResult.getResponseCode() + " message: " + billingResult.getDebugMessage());
        int code = manager.mapResponseCode(billingResult.getResponseCode());
        PayManager.lastResponseCode = code;

        if (code == 0) {
            // Answer the requests that waited for the billing setup
            if (!manager.pendingRequests.isEmpty()) {
                for (final ResultCallback callback : manager.pendingRequests) {
                    // dispatchResult maps the code a second time, but 0 maps to 0, so each waiting
                    // callback receives 0 with a null result.
                    manager.dispatchResult(callback, PayManager.lastResponseCode, null);
                }
                manager.pendingRequests.clear();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        SdkUtils.logDebug("onBillingServiceDisconnected");
        PayManager.lastResponseCode = 68609;
        if (manager.retryCount < manager.retryDelays.length) {
            // With delays {3, 6, 15, 30}, the first disconnect waits 3000 ms and the fourth 30000
            // ms. Each reconnect increments retryCount, so once it reaches 4 no further reconnect
            // is scheduled.
            long delayMs = manager.retryDelays[manager.retryCount] * 1000L;
            Handler handler = SdkUtils.getMainHandler();
            handler.postDelayed(this::reconnect, delayMs);
        }
    }

    private void reconnect() {
        manager.retryCount++;
        if (manager.billingClient != null) {
            // A fresh listener is passed, so the new connection's events run this same setup and
            // retry logic.
            manager.billingClient.startConnection(new BillingSetupListener(manager));
        }
    }

}
