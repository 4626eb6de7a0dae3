// Stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback): full-screen ad events, empty by default.
package com.google.android.gms.ads;

/**
 * Lacks the real onAdClicked and onAdImpression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
