/*
 * Receives the result of loading one rewarded ad. On success it stores the ad in the shared
 * RewardedHolder before logging and reporting ON_LOADED, so getMediationAdapterName and later
 * show() calls see it. On failure it reports ON_FAILED and leaves the holder as it was.
 */
package com.seldalia.nativesdk.admobext;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdResult;
import com.seldalia.nativesdk.admobext.exts.AdResultCallback;
import com.seldalia.nativesdk.utils.SdkUtils;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
  public final RewardedHolder holder;
  public final AdResultCallback callback;

  public RewardedLoadCallback(
    RewardedHolder holder,
    AdResultCallback callback) {
    this.holder = holder;
    this.callback = callback;
  }

  public void onAdFailedToLoad(LoadAdError adError) {
    callback.onResult(AdEvent.ON_FAILED, AdResult.fromAdError(adError));
  }

  @Override
  public void onAdLoaded(RewardedAd rewardedAd) {
    holder.rewardedAd = rewardedAd;
    SdkUtils.logDebug("RewardedAd load mediation: " + holder.getMediationAdapterName());
    callback.onResult(AdEvent.ON_LOADED, AdResult.success());
  }

}
