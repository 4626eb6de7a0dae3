/*
 * Owns one loaded rewarded ad, shows it, and turns its events into AdResultCallback results.
 * RewardedLoadCallback fills rewardedAd. show() installs a full-screen callback and starts the ad,
 * and the reward listener sets the rewarded flag. On dismissal that flag selects ON_CLOSED or
 * ON_FAILED with code -1. Dismissal and failure to show both clear rewardedAd, so a new load is
 * needed before the next show.
 */
package com.seldalia.nativesdk.admobext;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdResult;
import com.seldalia.nativesdk.admobext.exts.AdResultCallback;
import com.seldalia.nativesdk.utils.SdkUtils;

/// Holds a loaded AdMob rewarded ad and shows it.
public final class RewardedHolder {

  public RewardedAd rewardedAd = null;
  public boolean rewarded = false;
  public final long creationTime = SdkUtils.currentTimeSeconds();

  /// Creates a new RewardedHolder.
  public RewardedHolder() {
    SdkUtils.withRandomSuffix("rw_");
  }

  /**
   * Runs from the reward listener passed in show(). It sets rewarded so the later dismissal
   * reports ON_CLOSED, and it reports ON_REWARD right away.
   */
  private void onReward(AdResultCallback callback, RewardItem rewardItem) {
    SdkUtils.logDebug("onReward: "
      + rewardItem.getAmount()
      + " Type: "
      + rewardItem.getType());
    rewarded = true;
    callback.onResult(AdEvent.ON_REWARD, AdResult.success());
  }


  public String getMediationAdapterName() {
    // Null when no ad is loaded; otherwise the adapter class name from the ad's response info.
    return rewardedAd != null ? rewardedAd.getResponseInfo().getMediationAdapterClassName() : null;
  }

  /// Shows the rewarded ad.
  ///
  /// [activity] - The activity to show the ad on
  public void show(Activity activity, AdResultCallback callback) {

    if (rewardedAd == null) {
      // Code -6 resolves to the errorAdNotLoaded string through AdResult.CODE_MAP.
      callback.onResult(AdEvent.ON_FAILED, AdResult.fromCode(-6));
      return;
    }
    // Each show starts unrewarded, so a reward from an earlier show is not counted again.
    rewarded = false;

    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

      @Override
      public void onAdDismissedFullScreenContent() {

        SdkUtils.logDebug("onAdDismissedFullScreenContent " + (rewarded ? "yes" : "no"));
        if (rewarded) {
          callback.onResult(AdEvent.ON_CLOSED, AdResult.success());
        } else {
          // closed before a reward was earned
          callback.onResult(AdEvent.ON_FAILED, AdResult.fromCode(-1));
        }
        rewardedAd = null;
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
        SdkUtils.logDebug("onAdFailedToShowFullScreenContent " + adError.getMessage());
        callback.onResult(AdEvent.ON_FAILED, AdResult.fromAdError(adError));
        rewardedAd = null;
      }

      @Override
      public void onAdShowedFullScreenContent() {
        SdkUtils.logDebug("RewardedAd show mediation: " + getMediationAdapterName());
        callback.onResult(AdEvent.ON_OPENED, AdResult.success());
      }
    });

    // The content callback is set before show, so the first full-screen event is already handled.
    rewardedAd.show(activity, rewardItem -> onReward(callback, rewardItem));
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    SdkUtils.logDebug("PPRewardedAd finalize hash: " + hashCode());
  }
}
