package com.seldalia.nativesdk.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.manager.AdManager;
import com.seldalia.nativesdk.utils.SdkUtils;

/**
 * Routes banner load, failure and open events for one placement to the AdManager.
 */
public final class BannerAdListener extends AdListener {

    public final AdManager manager;
    public final String placementId;
    public final AdView adView;

    public BannerAdListener(AdManager manager,
                     String placementId,
                     AdView adView) {
        this.manager = manager;
        this.placementId = placementId;
        this.adView = adView;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        SdkUtils.logDebug("IBannerAdCallback finalize " + placementId);
    }


    /**
     * Reports success first, then hands the loaded view to the manager under this placement id.
     */
    @Override
    public void onAdLoaded() {
        manager.onAdSuccess(placementId);
        manager.putBanner(placementId, adView);
    }

    /**
     * Reports the error code, then drops the pending banner for this placement.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        manager.onAdError(placementId, error.getCode());
        manager.removePendingBanner(placementId);
    }

    @Override
    public void onAdOpened() {
        // Falls back to "unknown" when the view has no response info.
        String network = adView.getResponseInfo() != null ?
                adView.getResponseInfo().getMediationAdapterClassName() :
                "unknown";
        manager.reportAdShown(placementId, "banner", network);
    }

    @Override
    public void onAdClosed() {
    }
}
