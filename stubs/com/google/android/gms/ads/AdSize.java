// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): a banner size.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The width is ignored; the SDK sizes the banner from it.
        return new AdSize();
    }
}
