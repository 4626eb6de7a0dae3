package com.seldalia.nativesdk.admobext;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdResult;
import com.seldalia.nativesdk.admobext.exts.AdResultCallback;
import com.seldalia.nativesdk.utils.SdkUtils;

/// AdListener implementation for banner ad events.
public final class AdViewListener extends AdListener {

  /**
   * Must be set before any load event arrives, since both load handlers call it directly.
   */
  public AdResultCallback callback;
  public final long creationTime = SdkUtils.currentTimeSeconds();
  public AdView adView;

  /// Creates a new AdViewListener.
  public AdViewListener() {
    SdkUtils.withRandomSuffix("bn_");
  }

  /// Called when the banner ad fails to load.
  public void onAdFailedToLoad(LoadAdError adError) {
    // The SDK error is mapped through AdResult.fromAdError, so code 0 arrives as -10.
    callback.onResult(AdEvent.ON_FAILED, AdResult.fromAdError(adError));
  }

  /// Called when the banner ad finishes loading.
  public void onAdLoaded() {
    // Logs the adapter name, or null when the view or its response info is missing.
    SdkUtils.logDebug("PPInterstitialAd load mediation: " + (adView != null && adView.getResponseInfo() != null ? adView.getResponseInfo().getMediationAdapterClassName() : null));
    callback.onResult(AdEvent.ON_LOADED, AdResult.success());
  }

  /// Called when the banner ad finishes closing.
  public void onAdClosed() {
  }

  /// Called when the banner ad finishes opening.
  public void onAdOpened() {
  }

}
