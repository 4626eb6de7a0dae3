/*
 * Receives the result of loading one interstitial. On success it stores the ad in the shared
 * InterstitialHolder before reporting ON_LOADED, so the callback can read it from there. On
 * failure it reports ON_FAILED with a result built from the load error and leaves the holder
 * unchanged.
 */
package com.seldalia.nativesdk.admobext;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdResult;
import com.seldalia.nativesdk.admobext.exts.AdResultCallback;
import com.seldalia.nativesdk.utils.SdkUtils;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
  public final InterstitialHolder holder;
  public final AdResultCallback callback;

  public InterstitialLoadCallback(
    InterstitialHolder holder,
    AdResultCallback callback) {
    this.holder = holder;
    this.callback = callback;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError adError) {
    // A load error with code 0 arrives as -10 through AdResult.fromAdError.
    callback.onResult(AdEvent.ON_FAILED, AdResult.fromAdError(adError));
  }

  @Override
  public void onAdLoaded(InterstitialAd interstitialAd) {
    holder.interstitialAd = interstitialAd;
    SdkUtils.logDebug("PPInterstitialAd load mediation: " + (holder.interstitialAd != null ? holder.interstitialAd.getResponseInfo().getMediationAdapterClassName() : null));
    callback.onResult(AdEvent.ON_LOADED, AdResult.success());
  }
}
