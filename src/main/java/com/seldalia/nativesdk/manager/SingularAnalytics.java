package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.appevents.x;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.utils.SdkUtils;
import com.singular.sdk.b;
import com.singular.sdk.c;
import com.singular.sdk.d;
import com.singular.sdk.f;
import com.singular.sdk.internal.g0;

public final class SingularAnalytics {

    public boolean gameAnalyticsStarted = false;
    public boolean initialized = false;
    public static Intent launchIntent;
    public static boolean adRevenueDisabled;

    public FirebaseAnalytics firebaseAnalytics;
    public x facebookLogger;

    public final Activity activity;

    public SingularAnalytics(Activity activity) {
        this.activity = activity;
        adRevenueDisabled = SdkUtils.getBooleanResource(activity, ResourceIds.adRevenueDisabled);
    }

    private void fetchPlayStoreAdId() {
        String adId = g0.y(activity);
        if (g0.N(adId)) {
            adId = g0.z(activity);
        }
        LogHelper.logConcat("Singular PlayStoreAdId: ", adId);
    }

    public final void startAdIdFetch(d config) {
        config.c().b(0);
        new Thread(this::fetchPlayStoreAdId).start();
    }

    private void onDeepLink(f params) {
        String deepLink = params.a();
        String passThrough = params.b();
        String prefix = activity.getString(ResourceIds.singularPassThroughPrefix);
        if (!TextUtils.isEmpty(passThrough) && passThrough.startsWith(prefix)) {
            SeldaLiaManager.setToken(SdkUtils.base64Decode(passThrough.replaceFirst(prefix, "")));
        }
        SdkUtils.logDebug("Singular link: " + deepLink + " p: " + passThrough);
    }

    public final void initSingular() {
        String apiKey = activity.getString(ResourceIds.singularApiKey);
        String secret = activity.getString(ResourceIds.singularSecret);
        String customUserId = AppConfig.deviceId;
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secret)) {
            return;
        }
        d singularConfig = new d(apiKey, secret);
        singularConfig.d();
        if (!TextUtils.isEmpty(customUserId)) {
            singularConfig.a(customUserId);
        }
        if (launchIntent == null) {
            launchIntent = activity.getIntent();
        }
        singularConfig.e(launchIntent, this::onDeepLink, 60L);
        if (SdkUtils.isDebuggable(activity)) {
            startAdIdFetch(singularConfig);
        }
        b.j(activity, singularConfig);
        initialized = true;
        SdkUtils.logDebug("SingularAnalytics init");
    }

    public static String getMediationAdapterName(ResponseInfo responseInfo) {
        String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
        return adapterName == null ? "" : adapterName;
    }

    public static void reportAdRevenue(AdValue adValue, String adUnitId, String adapterName) {
        c singularEvent = new c("AdMob", adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0);
        singularEvent.b(adUnitId).c(adapterName);
        b.a(singularEvent);
    }

    public static <T> void trackAdRevenue(T adObject) {
        if (adObject == null) {
            return;
        }
        if (adRevenueDisabled) {
            SdkUtils.logDebug("PP SDK Ad Revenue not enable");
            return;
        }
        if (adObject instanceof InterstitialAd) {
            InterstitialAd interstitialAd = (InterstitialAd) adObject;
            String adapterName = getMediationAdapterName(interstitialAd.getResponseInfo());
            interstitialAd.setOnPaidEventListener(adValue -> reportAdRevenue(adValue, interstitialAd.getAdUnitId(), adapterName));
            SdkUtils.logDebug("Singular InterstitialAd Ad Revenue: " + adapterName);
        } else if (adObject instanceof RewardedAd) {
            RewardedAd rewardedAd = (RewardedAd) adObject;
            String adapterName = getMediationAdapterName(rewardedAd.getResponseInfo());
            rewardedAd.setOnPaidEventListener(adValue -> reportAdRevenue(adValue, rewardedAd.getAdUnitId(), adapterName));
            SdkUtils.logDebug("Singular RewardedAd Ad Revenue: " + adapterName);
        } else if (adObject instanceof AdView) {
            AdView adView = (AdView) adObject;
            String adapterName = getMediationAdapterName(adView.getResponseInfo());
            adView.setOnPaidEventListener(adValue -> reportAdRevenue(adValue, adView.getAdUnitId(), adapterName));
            SdkUtils.logDebug("Singular AdView Ad Revenue: " + adapterName);
        }
    }
}
