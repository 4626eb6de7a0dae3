/*
 * Starts the Singular SDK from an Activity's resource-held key and secret and turns Singular
 * deep-link pass-through data into a stored token. Its static trackAdRevenue attaches paid-event
 * listeners to loaded AdMob ads that report each paid value to Singular; the ad managers call it
 * on every successful load. The revenue switch is a static field that the constructor reads from
 * resources, so until an instance is built, tracking is on.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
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
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkParams;
import com.singular.sdk.internal.Utils;

public final class SingularAnalytics {

    public boolean gameAnalyticsStarted = false;
    public boolean initialized = false;
    public static Intent launchIntent;
    /**
     * Static, so the most recently constructed instance's resource value applies to all calls of
     * trackAdRevenue.
     */
    public static boolean adRevenueDisabled;

    public FirebaseAnalytics firebaseAnalytics;
    public AppEventsLogger facebookLogger;

    public final Activity activity;

    public SingularAnalytics(Activity activity) {
        this.activity = activity;
        adRevenueDisabled = SdkUtils.getBooleanResource(activity, ResourceIds.adRevenueDisabled);
    }

    /**
     * Only logs the Play Store ad id, trying Singular's backup lookup when the first returns
     * empty; it runs on the thread made by startAdIdFetch.
     */
    private void fetchPlayStoreAdId() {
        String adId = Utils.getPlayStoreAdId(activity);
        if (Utils.isEmptyOrNull(adId)) {
            adId = Utils.getPlayStoreAdIdByBackupMethod(activity);
        }
        LogHelper.logConcat("Singular PlayStoreAdId: ", adId);
    }

    /**
     * Turns on verbose Singular logging in the given config and fetches the ad id on a new thread,
     * away from the calling thread.
     */
    public final void startAdIdFetch(SingularConfig config) {
        config.withLoggingEnabled().withLogLevel(0);
        new Thread(this::fetchPlayStoreAdId).start();
    }

    /**
     * If the pass-through value begins with the resource prefix, the rest is base64-decoded and
     * stored as the token via SeldaLiaManager.setToken; otherwise only the link is logged.
     */
    private void onDeepLink(SingularLinkParams params) {
        String deepLink = params.getDeeplink();
        String passThrough = params.getPassthrough();
        String prefix = activity.getString(ResourceIds.singularPassThroughPrefix);
        if (!TextUtils.isEmpty(passThrough) && passThrough.startsWith(prefix)) {
            // String.replaceFirst treats the prefix as a regular expression, so it is matched as a
            // pattern.
            SeldaLiaManager.setToken(SdkUtils.base64Decode(passThrough.replaceFirst(prefix, "")));
        }
        SdkUtils.logDebug("Singular link: " + deepLink + " p: " + passThrough);
    }

    public final void initSingular() {
        String apiKey = activity.getString(ResourceIds.singularApiKey);
        String secret = activity.getString(ResourceIds.singularSecret);
        String customUserId = AppConfig.deviceId;
        // Without both key and secret, Singular is not started and initialized stays false.
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secret)) {
            return;
        }
        SingularConfig singularConfig = new SingularConfig(apiKey, secret);
        singularConfig.withOAIDCollection();
        if (!TextUtils.isEmpty(customUserId)) {
            singularConfig.withCustomUserId(customUserId);
        }
        // The launch intent is cached statically the first time, so later instances reuse the
        // first activity's intent for link handling.
        if (launchIntent == null) {
            launchIntent = activity.getIntent();
        }
        singularConfig.withSingularLink(launchIntent, this::onDeepLink, 60L);
        // The ad id fetch and verbose logging happen only in debuggable builds.
        if (SdkUtils.isDebuggable(activity)) {
            startAdIdFetch(singularConfig);
        }
        Singular.init(activity, singularConfig);
        initialized = true;
        SdkUtils.logDebug("SingularAnalytics init");
    }

    /**
     * Returns "" instead of null, whether the response info or its adapter name is missing.
     */
    public static String getMediationAdapterName(ResponseInfo responseInfo) {
        String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
        return adapterName == null ? "" : adapterName;
    }

    public static void reportAdRevenue(AdValue adValue, String adUnitId, String adapterName) {
        // AdMob values are in micro-units, so dividing by 1,000,000 gives the currency amount; for
        // example, 1,500,000 micros becomes 1.5.
        SingularAdData singularEvent = new SingularAdData("AdMob", adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0);
        singularEvent.withAdUnitId(adUnitId).withNetworkName(adapterName);
        Singular.adRevenue(singularEvent);
    }

    /**
     * Dispatches on the runtime type; null input returns at once and any type other than
     * InterstitialAd, RewardedAd or AdView is ignored.
     */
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
            // The adapter name is read once, when the listener is attached, and reused for every
            // paid event of this ad.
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
