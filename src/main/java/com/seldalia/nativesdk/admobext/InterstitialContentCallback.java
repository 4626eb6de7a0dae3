/*
 * Relays full-screen events of one interstitial to an AdResultCallback and updates the shared
 * InterstitialHolder. Dismissal and failure to show both clear the holder's ad after notifying, so
 * that ad is not shown again. Showing marks the holder as shown before ON_OPENED is reported.
 */
package com.seldalia.nativesdk.admobext;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdResult;
import com.seldalia.nativesdk.admobext.exts.AdResultCallback;

public final class InterstitialContentCallback extends FullScreenContentCallback {
  public final InterstitialHolder holder;
  public final AdResultCallback callback;

  public InterstitialContentCallback(
    InterstitialHolder holder,
    AdResultCallback callback) {
    this.holder = holder;
    this.callback = callback;
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    callback.onResult(AdEvent.ON_CLOSED, AdResult.success());
    // Cleared after the callback runs, so the callback still finds the ad in the holder.
    holder.interstitialAd = null;
  }

  public void onAdFailedToShowFullScreenContent(AdError adError) {
    callback.onResult(AdEvent.ON_FAILED, AdResult.fromAdError(adError));
    holder.interstitialAd = null;
  }

  public void onAdShowedFullScreenContent() {
    holder.shown = true;
    callback.onResult(AdEvent.ON_OPENED, AdResult.success());
  }
}
