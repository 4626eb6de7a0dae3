/*
 * Forwards AdMob banner events for one banner, identified by cbName, to an AdManager. A successful
 * load reports success and then stores the view with the manager. A failed load reports the error
 * code and drops the manager's pending entry for that name. Opening reports a shown event with the
 * mediation adapter class name, or "unknown" when the view has no response info.
 */
package com.seldalia.nativesdk.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.manager.AdManager;
import com.seldalia.nativesdk.utils.SdkUtils;

public final class BannerAdListener extends AdListener {

    public final AdManager manager;
    public final String cbName;
    public final AdView adView;

    public BannerAdListener(AdManager manager,
                     String cbName,
                     AdView adView) {
        this.manager = manager;
        this.cbName = cbName;
        this.adView = adView;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        SdkUtils.logDebug("IBannerAdCallback finalize " + cbName);
    }


    /**
     * Reports success first, then hands the loaded view to the manager under this cbName.
     */
    @Override
    public void onAdLoaded() {
        manager.onAdSuccess(cbName);
        manager.putBanner(cbName, adView);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        manager.onAdError(cbName, error.getCode());
        // The error is passed on before the pending entry is removed, so the manager still holds
        // the entry while it handles the error.
        manager.removePendingBanner(cbName);
    }

    @Override
    public void onAdOpened() {
        String network = adView.getResponseInfo() != null ?
                adView.getResponseInfo().getMediationAdapterClassName() :
                "unknown";
        manager.reportAdShown(cbName, "banner", network);
    }

    @Override
    public void onAdClosed() {
    }
}
