// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): init on the main looper, the request configuration, and a test hook that fails the next load.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public final class MobileAds {
    public static RequestConfiguration requestConfiguration;
    private static Integer nextLoadFailure;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> adapters = new HashMap<>();
        adapters.put("com.google.android.gms.ads.MobileAds", new AdapterStatus("Ready", 0));
        // Always reports one ready adapter with zero latency, unlike the real SDK, which reports
        // each adapter's actual state.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus(adapters)));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Test hook: the next load of any kind reports onAdFailedToLoad with this code. */
    public static void failNextLoad(int code) {
        nextLoadFailure = code;
    }

    /** The error the next load must report (consuming it), or null when it loads. */
    public static LoadAdError takeLoadError() {
        Integer code = nextLoadFailure;
        nextLoadFailure = null;
        return code == null ? null : new LoadAdError(code, "Ad failed to load: " + code);
    }
}
