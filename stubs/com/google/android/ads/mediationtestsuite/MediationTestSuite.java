// Stand-in for the Google Mobile Ads mediation test suite (com.google.android.ads.mediationtestsuite.MediationTestSuite): records its request and launch.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public final class MediationTestSuite {
    public static AdRequest adRequest;
    public static int launchCount;

    public static void setAdRequest(AdRequest request) {
        adRequest = request;
    }

    public static void launch(Context context) {
        // This only counts; the real suite opens its test screen.
        launchCount++;
    }
}
