package com.seldalia.nativesdk.admobext;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.seldalia.nativesdk.utils.SdkUtils;

/// Holds a loaded AdMob interstitial ad and whether it has been shown.
public final class InterstitialHolder {

  /**
   * Null until a load succeeds; set back to null after dismissal or a failed show.
   */
  public InterstitialAd interstitialAd = null;
  public boolean shown = false;
  public final long creationTime = SdkUtils.currentTimeSeconds();

  /// Creates a new InterstitialHolder.
  public InterstitialHolder() {
    SdkUtils.withRandomSuffix("it_");
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    SdkUtils.logDebug("PPInterstitialAd finalize");
  }

}
