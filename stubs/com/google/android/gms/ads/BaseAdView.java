// Stand-in for Google Mobile Ads (com.google.android.gms.ads.BaseAdView): a banner view whose load is answered on the main looper; a loaded banner reports its paid impression.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private OnPaidEventListener onPaidEventListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    /**
     * The size is ignored in this stub, unlike the real view, which keeps it for the ad it loads.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The request is not read here, though the real view sends it with the load.
     */
    public void loadAd(AdRequest request) {
        LoadAdError error = MobileAds.takeLoadError();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onAdFailedToLoad(error);
            } else {
                responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
                listener.onAdLoaded();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (onPaidEventListener != null) {
                        onPaidEventListener.onPaidEvent(new AdValue("USD", 500));
                    }
                });
            }
        });
    }

    /** A destroyed view reports nothing more. */
    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
    }
}
