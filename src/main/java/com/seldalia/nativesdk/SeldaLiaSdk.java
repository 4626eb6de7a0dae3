/*
 * Static facade the host app calls for login (Google, Facebook, guest), billing, ads, sharing,
 * local notifications, support dialogs and device info. init must run first: it stores one
 * SeldaLiaManager in the shared static instance. Almost every other method checks that field and
 * does nothing, or returns null or 0, while it is null. Most calls log and then hand off to the
 * manager or to singletons such as PayManager, AdManager2, DialogManager and FacebookLoginManager,
 * and some read or change their fields directly. The host activity is expected to forward its
 * onPause, onResume, onDestroy, onBackPressed and onActivityResult calls here so those singletons
 * follow its lifecycle.
 */
package com.seldalia.nativesdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.seldalia.nativesdk.classes.LoadingIndicator;
import com.seldalia.nativesdk.classes.ConfirmDialog;
import com.seldalia.nativesdk.classes.dataclass.UserAccount;
import com.seldalia.nativesdk.interfaces.AdCallback;
import com.seldalia.nativesdk.interfaces.AdEventCallback;
import com.seldalia.nativesdk.interfaces.CountCallback;
import com.seldalia.nativesdk.interfaces.LoginCallback;
import com.seldalia.nativesdk.interfaces.LogoutCallback;
import com.seldalia.nativesdk.interfaces.PurchaseCallback;
import com.seldalia.nativesdk.interfaces.ResultCallback;
import com.seldalia.nativesdk.interfaces.ShareDataCallback;
import com.seldalia.nativesdk.lib.ForegroundTracker;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.lib.ShareHelper;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.lib.UserDataHolder;
import com.seldalia.nativesdk.manager.AdManager;
import com.seldalia.nativesdk.manager.AdManager2;
import com.seldalia.nativesdk.manager.SingularAnalytics;
import com.seldalia.nativesdk.manager.FacebookLoginManager;
import com.seldalia.nativesdk.manager.GoogleLoginManager;
import com.seldalia.nativesdk.manager.PayManager;
import com.seldalia.nativesdk.manager.SeldaLiaManager;
import com.seldalia.nativesdk.server.CrossingVideoManager;
import com.seldalia.nativesdk.server.RedeemCodeHelper;
import com.seldalia.nativesdk.utils.LocaleUtils;
import com.seldalia.nativesdk.utils.ScreenUtils;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SeldaLiaSdk {

    /**
     * Read by nearly every method here and null until init runs. A later init replaces it, and
     * onDestroy leaves it set, so calls made after onDestroy still reach the old manager and its
     * activity.
     */
    public static SeldaLiaManager instance;

    /**
     * Each call builds a new manager and drops the previous one. The activity passed here becomes
     * instance.activity, which later calls use as their context, dialog host and intent starter.
     */
    public static void init(Activity activity) {
        instance = new SeldaLiaManager(activity);
        SdkUtils.logDebug("SeldaLia Manager init");
    }

    /**
     * Returns the same AppConfig.deviceId as getDeviceId. Like the other AppConfig getters, it
     * yields null before init even if AppConfig already holds a value.
     */
    public static String getUuid() {
        return instance == null ? null : AppConfig.deviceId;
    }

    public static String getAppPackage() {
        return instance == null ? null : AppConfig.packageName;
    }

    /**
     * Unlike most getters, this one and getTotalSpace do not depend on init.
     */
    public static long getFreeSpace() {
        return AppConfig.freeSpace();
    }

    public static long getTotalSpace() {
        return AppConfig.totalSpace();
    }

    public static String getVersionName() {
        return instance == null ? null : AppConfig.versionName;
    }

    public static String getVersionCode() {
        return instance == null ? null : AppConfig.versionCode;
    }

    public static String getSha1Sign() {
        return instance == null ? null : AppConfig.sha1Sign;
    }

    /**
     * Needs no init, since it reads the platform build info directly.
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguageCode() {
        return instance == null ? null : SdkUtils.getLanguageCode(instance.activity);
    }

    public static String getDeviceId() {
        return instance == null ? null : AppConfig.deviceId;
    }

    /**
     * Unlike getLocale, this also checks that the activity is still alive. The country is
     * lowercased with Locale.ROOT, so "US" becomes "us" whatever the device locale, and an empty
     * country stays "".
     */
    public static String getCountryCode() {
        if (instance != null && SdkUtils.isActivityAlive(instance.activity)) {
            return SdkUtils.getLocale(instance.activity).getCountry().toLowerCase(Locale.ROOT);
        } else {
            return null;
        }
    }

    public static String getLocale() {
        return instance == null ? null : SdkUtils.getLocale(instance.activity).toString();
    }

    /**
     * Opens the store listing for this app's own package, the same path openMarket takes with a
     * package the caller gives.
     */
    public static void appRating() {
        SdkUtils.logDebug("appRating");
        if (instance != null) {
            instance.openStoreListing(AppConfig.packageName);
        }
    }

    /**
     * The work here is a union-login request through GoogleLoginManager, carrying the given
     * Facebook id and the stored open user id. The outcome arrives through the ShareDataCallback.
     */
    public static void userDelete(String facebookId, ShareDataCallback callback) {
        SdkUtils.logDebug("userDelete");
        if (instance != null) {
            GoogleLoginManager.requestUnionLogin(instance.activity, facebookId, UserDataHolder.getOpenUserId(), callback);
        }
    }

    public static void facebookLogin(LoginCallback callback) {
        SdkUtils.logDebug("facebookLogin");
        if (instance != null) {
            instance.facebookLogin(callback);
        }
    }

    public static void checkVersion(ResultCallback callback) {
        SdkUtils.logDebug("checkVersion");
        if (instance != null) {
            instance.checkVersionStart(callback);
        }
    }

    /**
     * Starts Google sign-in through the manager. The result is expected back through
     * onActivityResult, where request code 100 is handled as Google sign-in, so the host must
     * forward activity results.
     */
    public static void userLogin(LoginCallback callback) {
        SdkUtils.logDebug("userLogin");
        if (instance != null) {
            instance.startGoogleLogin(callback);
        }
    }

    public static void guestLogin(LoginCallback callback) {
        SdkUtils.logDebug("guestLogin");
        if (instance != null) {
            instance.guestLogin(callback);
        }
    }

    public static void getPurchasesAsync(PurchaseCallback callback) {
        SdkUtils.logDebug("getPurchasesAsync");
        if (instance != null) {
            PayManager.getInstance().queryPurchases(callback);
        }
    }

    public static void getPurchasesHistoryAsync(PurchaseCallback callback) {
        SdkUtils.logDebug("getPurchasesHistoryAsync");
        if (instance != null) {
            PayManager.getInstance().queryPurchaseHistory(callback);
        }
    }

    /**
     * ids is a comma-separated list and must not be null. String.split drops trailing empty
     * pieces, so "coins,gems," becomes ["coins","gems"]. An empty middle piece, as in "a,,b",
     * stays in the list as "" and is passed to PayManager.
     */
    public static void getCatalogAsync(String ids, PurchaseCallback callback) {
        LogHelper.logConcat("getCatalogAsync ", ids);
        if (instance != null) {
            PayManager.getInstance().queryProductDetails((new ArrayList<>(Arrays.asList(ids.split(",")))), callback);
        }
    }

    /**
     * When billing setup has finished, the callback is answered at once with the last response
     * code. Otherwise it waits in PayManager.pendingRequests for PayManager to answer it.
     */
    public static void onReady(ResultCallback callback) {
        SdkUtils.logDebug("onReady");
        if (instance != null) {
            PayManager payManager = PayManager.getInstance();
            int responseCode = PayManager.lastResponseCode;
            // 68601: billing setup still pending, answer once it finishes
            if (responseCode == 68601) {
                payManager.pendingRequests.add(callback);
            } else {
                payManager.dispatchResult(callback, responseCode, null);
            }
        }
    }

    /**
     * Same as purchaseWithPayloadAsync with a null payload; both hand off to the manager's
     * startPurchase.
     */
    public static void purchaseAsync(String id, PurchaseCallback callback) {
        LogHelper.logConcat("purchaseAsync ", id);
        if (instance != null) {
            instance.startPurchase(id, null, callback);
        }
    }

    public static void purchaseWithPayloadAsync(String id, String payload, PurchaseCallback callback) {
        LogHelper.logConcat("purchaseAsync ", id);
        if (instance != null) {
            instance.startPurchase(id, payload, callback);
        }
    }

    public static void consumePurchaseAsync(String token, ResultCallback callback) {
        LogHelper.logConcat("consumePurchaseAsync ", token);
        if (instance != null) {
            PayManager.getInstance().consumePurchase(token, callback);
        }
    }

    /**
     * Logs out through the Facebook SDK and then nulls the stored CallbackManager, so
     * onActivityResult stops forwarding results to Facebook. The callback runs synchronously right
     * afterwards and carries no result from the SDK.
     */
    public static void facebookLogout(LogoutCallback callback) {
        SdkUtils.logDebug("facebookLogout");
        if (instance != null) {
            FacebookLoginManager facebookLoginManager = FacebookLoginManager.getInstance(instance.activity);
            LoginManager.getInstance().logOut();
            facebookLoginManager.callbackManager = null;
            if (callback != null) {
                callback.onLogout();
            }
        }
    }

    public static void getFacebookFriends(ResultCallback callback) {
        SdkUtils.logDebug("getFacebookFriends");
        if (instance != null) {
            instance.fetchFriends(callback);
        }
    }

    public static void getRemoteConfig(ResultCallback callback) {
        SdkUtils.logDebug("remoteConfig");
        if (instance != null) {
            instance.fetchRemoteConfig(callback);
        }
    }

    public static void startLogin(LoginCallback callback) {
        SdkUtils.logDebug("startLogin");
        if (instance != null) {
            instance.login(callback);
        }
    }

    public static void crossVideo() {
        SdkUtils.logDebug("crossingVideo");
        if (instance != null) {
            instance.showCrossingVideo();
        }
    }

    public static void exit() {
        SdkUtils.logDebug("exit");
        if (instance != null) {
            SdkUtils.finishAndExit(instance.activity);
        }
    }

    public static void getShareDataAsync(ShareDataCallback callback) {
        SdkUtils.logDebug("getShareDataAsync");
        if (instance != null) {
            instance.requestToken(callback);
        }
    }

    public static void getInterstitialAdAsync(String itAdId, AdCallback callback) {
        LogHelper.logConcat("getInterstitialAdAsync ", itAdId);
        if (instance != null) {
            instance.loadInterstitial(callback, itAdId);
        }
    }

    public static void getRewardedVideoAsync(String rwAdId, AdCallback callback) {
        LogHelper.logConcat("getRewardedVideoAsync ", rwAdId);
        if (instance != null) {
            instance.loadRewarded(callback, rwAdId);
        }
    }

    public static void getBannerAsync(String bnAdId, AdCallback callback) {
        LogHelper.logConcat("getBannerAsync ", bnAdId);
        if (instance != null) {
            instance.loadBanner(callback, bnAdId);
        }
    }

    /**
     * Unlike the other getters, this never returns null: before init, or while
     * SeldaLiaManager.token is still null, it returns "".
     */
    public static String getShareData() {
        String token = instance == null || SeldaLiaManager.token == null ? "" : SeldaLiaManager.token;
        LogHelper.logConcat("getShareData: ", token);
        return token;
    }

    public static String getUserId() {
        return instance == null ? null : UserDataHolder.getOriginUserId();
    }

    public static String getUnionUid() {
        if (instance == null) {
            return null;
        }
        return UserDataHolder.getOpenUserId();
    }

    /**
     * Null or empty URLs are ignored. Any other URL is parsed and opened with an ACTION_VIEW
     * intent from the host activity.
     */
    public static void openUrl(String url) {
        LogHelper.logConcat("openUrl ", url);
        if (instance != null && !TextUtils.isEmpty(url)) {
            instance.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void logEvent(String eventName, String value, String parameters) {
        SdkUtils.logDebug("logEvent " + eventName + " value: " + value + " parameters: " + parameters);
        if (instance != null) {
            instance.logEventAndNotify(eventName, value, parameters);
        }
    }


    /**
     * The three init*Ad methods pass the host activity and an ad unit id to the AdManager2
     * singleton, whose bannerAds, interstitialAds and rewardedAds lists the count methods further
     * down read.
     */
    public static void initBnAd(String adId) {
        LogHelper.logConcat("initBnAd ", adId);
        if (instance != null) {
            AdManager2.getInstance().initBanner(instance.activity, adId);
        }
    }

    public static void initItAd(String adId) {
        LogHelper.logConcat("initItAd ", adId);
        if (instance != null) {
            AdManager2.getInstance().initInterstitial(instance.activity, adId);
        }
    }

    public static void initRwAd(String adId) {
        LogHelper.logConcat("initRwAd ", adId);
        if (instance != null) {
            AdManager2.getInstance().initRewarded(instance.activity, adId);
        }
    }

    public static void vibrate(String duration) {
        if (instance != null) {
            instance.vibrate(duration);
        }
    }

    public static void support(String email) {
        LogHelper.logConcat("support ", email);
        if (instance != null) {
            instance.showSupportDialog(email);
        }
    }

    public static void supportPage() {
        SdkUtils.logDebug("supportPage");
        if (instance != null) {
            instance.openSupport();
        }
    }

    public static void supportPageNew(String name, String uid) {
        SdkUtils.logDebug("supportPageNew: " + name + " uid: " + uid);
        if (instance != null) {
            instance.openSupportPage(name, uid);
        }
    }

    public static void openMarket(String packageName) {
        LogHelper.logConcat("openMarket ", packageName);
        if (instance != null) {
            instance.openStoreListing(packageName);
        }
    }

    public static void redeemUI(String gameId, ResultCallback callback) {
        LogHelper.logConcat("redeemUI: ", gameId);
        if (instance != null) {
            RedeemCodeHelper.showRedeemDialog(instance.activity, gameId, callback);
        }
    }

    public static void redeemCode(String gameId, String redeemCode, ResultCallback callback) {
        SdkUtils.logDebug("redeem " + gameId + " code: " + redeemCode);
        if (instance != null) {
            RedeemCodeHelper.redeemCode(instance.activity, gameId, redeemCode, callback);
        }
    }

    public static void copyToClipboard(String text) {
        LogHelper.logConcat("clipboardText ", text);
        if (instance != null) {
            SeldaLiaManager.copyToClipboard(instance.activity, text);
        }
    }

    public static void toast(String msg) {
        LogHelper.logConcat("toast ", msg);
        if (instance != null && !TextUtils.isEmpty(msg)) {
            SdkUtils.showToastOnMainThread(instance.activity, msg);
        }
    }

    public static void showPolicy() {
        SdkUtils.logDebug("policy");
        if (instance != null) {
            instance.showConsentDialog();
        }
    }

    public static void feedback(String email) {
        LogHelper.logConcat("feedback ", email);
        if (instance != null) {
            instance.showFeedbackDialog(email);
        }
    }

    /**
     * The intent is kept both in SingularAnalytics and on the manager. onResume reads the
     * manager's copy to detect a pp_notification_id extra.
     */
    public static void setNotificationIntent(Intent intent) {
        if (instance != null) {
            SingularAnalytics.launchIntent = intent;
            instance.launchIntent = intent;
        }
    }

    /**
     * Needs init and a non-empty address; without an address it shows the email_address_empty
     * toast and stops. Empty content becomes "<app name> Feedback!" and is used as the subject.
     * The mailto intent starts only when some app resolves it; otherwise the email_app_not_found
     * toast is shown.
     */
    public static void sendMailTo(String email, String content) {
        LogHelper.logConcat("sendMailTo ", email);
        Activity activity = null;
        if (instance != null) {
            activity = instance.activity;
        }
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(email)) {
            SdkUtils.showToastOnMainThread(activity, activity.getString(ResourceIds.email_address_empty));
            return;
        }
        if (TextUtils.isEmpty(content)) {
            content = AppConfig.appName + " Feedback!";
        }
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, content);
        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(emailIntent);
            return;
        }
        SdkUtils.showToastOnMainThread(activity, activity.getString(ResourceIds.email_app_not_found));
    }

    public static void showItAdAsync(AdEventCallback callback) {
        SdkUtils.logDebug("showItAdAsync");
        if (instance != null) {
            instance.showItAd(callback);
        }
    }

    public static void hideBnAdAsync(AdEventCallback callback) {
        SdkUtils.logDebug("hideBnAdAsync");
        if (instance != null) {
            instance.hideBnAd(callback);
        }
    }

    public static void showBnAdAsync(String location, AdEventCallback callback) {
        LogHelper.logConcat("showBnAdAsync ", location);
        if (instance != null) {
            instance.showBnAd(location, callback);
        }
    }

    public static void onBackPressed() {
        if (instance != null) {
            if (instance.adMobManager != null) {
                instance.adMobManager.onInit();
            }
            AdManager2.getInstance();
            SdkUtils.logDebug("onBackPressed");
        }
    }

    /**
     * Forwards the pause to the ad manager and the crossing-video tracker when they exist, then
     * hides the open dialogs.
     */
    public static void onPause() {
        if (instance != null) {
            if (instance.adMobManager != null) {
                instance.adMobManager.onPause();
            }
            ForegroundTracker foregroundTracker = CrossingVideoManager.getInstance().host;
            if (foregroundTracker != null) {
                foregroundTracker.onPause();
            }
            AdManager2.getInstance();
            DialogManager dialogManager = DialogManager.getInstance();
            // Dialogs are only hidden here, not dismissed, and they stay in the list for
            // DialogManager.refreshDialogs.
            if (dialogManager.dialogs.size() != 0) {
                Iterator<ConfirmDialog> iterator = dialogManager.dialogs.iterator();
                while (iterator.hasNext()) {
                    Dialog dialog = iterator.next();
                    if (dialog != null) {
                        dialog.hide();
                    }
                }
            }
            SdkUtils.logDebug("onPause");
        }
    }

    /**
     * Mirrors onPause for the ad manager and the tracker. It then logs a notification return
     * event, has AdManager2 schedule reloads and refreshes the dialogs hidden in onPause.
     */
    public static void onResume() {
        if (instance != null) {
            if (instance.adMobManager != null) {
                instance.adMobManager.onResume();
            }
            ForegroundTracker foregroundTracker = CrossingVideoManager.getInstance().host;
            if (foregroundTracker != null) {
                foregroundTracker.onResume();
            }
            // The extra is removed before logging, so a notification launch logs "return" only
            // once, even when the same launch intent sees several resumes.
            if (instance.launchIntent != null && instance.launchIntent.hasExtra("pp_notification_id")) {
                String notificationID = instance.launchIntent.getStringExtra("pp_notification_id");
                // Reset
                instance.launchIntent.removeExtra("pp_notification_id");
                instance.logNotificationEvent(notificationID, "return");
            }
            AdManager2.getInstance().scheduleReloads();
            DialogManager.getInstance().refreshDialogs();
            SdkUtils.logDebug("onResume");
        }
    }

    /**
     * Tears down in this order: ad manager cleanup, pending AdManager2 handler work, the
     * AdManager2 singleton, the billing connection, all dialogs and the timer receiver. Nulling
     * AdManager2.instance means a later AdManager2.getInstance() cannot hand back this object.
     */
    public static void onDestroy() {
        if (instance != null) {
            if (instance.adMobManager != null) {
                instance.adMobManager.onCleanup();
            }
            AdManager2.mainHandler.removeCallbacksAndMessages(null);
            AdManager2.instance.eventListener = null;
            AdManager2.instance = null;
            PayManager payManager = PayManager.getInstance();
            BillingClient billingClient = payManager.billingClient;
            if (billingClient != null) {
                billingClient.endConnection();
                // Cleared after endConnection so PayManager no longer holds the closed client.
                payManager.billingClient = null;
                SdkUtils.logDebug("mBillingClient destroy");
            }
            DialogManager dialogManager = DialogManager.getInstance();
            // Unlike onPause, dialogs are dismissed here and the list is emptied, so
            // refreshDialogs has nothing left to restore.
            if (dialogManager.dialogs.size() != 0) {
                Iterator<ConfirmDialog> iterator = dialogManager.dialogs.iterator();
                while (iterator.hasNext()) {
                    Dialog dialog = iterator.next();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                dialogManager.dialogs.clear();
            }
            instance.activity.unregisterReceiver(instance.timerReceiver);
            SdkUtils.logDebug("onDestroy");
        }
        // Runs even before init and clears every pending task on the SDK's main handler.
        SdkUtils.getMainHandler().removeCallbacksAndMessages(null);
    }

    /**
     * image must not be null, because its length is logged before the init check.
     */
    public static void share(String image, String text, String payload) {
        SdkUtils.logDebug("share " + image.length() + " text: " + text + " payload: " + payload);
        if (instance != null) {
            instance.shareApp(image, text, payload);
        }
    }

    /**
     * Each comma-separated entry is looked up in ShareHelper.sharePackages and mapped to a package
     * name when it is a known key; otherwise the entry is used as a package name itself. The
     * result lists the original entries whose package is installed. For example, in "k1,,pkg.x"
     * the empty piece is skipped, k1 goes through the map and pkg.x is checked as it stands. Null
     * or empty input, or no init, gives an empty list, never null.
     */
    public static List<String> shareAppCheck(String values) {
        ArrayList<String> result = new ArrayList<>();
        if (instance != null) {
            Context context = instance.activity;
            if (!TextUtils.isEmpty(values)) {
                for (String value : values.split(",")) {
                    if (!TextUtils.isEmpty(value)) {
                        String packageName = ShareHelper.sharePackages.containsKey(value) ? ShareHelper.sharePackages.get(value) : value;
                        if (ShareHelper.isPackageInstalled(context, packageName)) {
                            result.add(value);
                        }
                    }
                }
            }
        }
        SdkUtils.logDebug("shareAppCheck " + values + " return: " + result.toString());
        return result;
    }

    public static void giveRating(String email) {
        LogHelper.logConcat("giveMarking ", email);
        if (instance != null) {
            instance.showRatingDialog(email);
        }
    }

    /**
     * The banner is picked by objectId. hide goes to the manager's hideBanner, while
     * closeBannerAsync below goes to destroyBanner.
     */
    public static void hideBannerAsync(String objectId, AdCallback listener) {
        LogHelper.logConcat("hideBannerAsync ", objectId);
        if (instance != null) {
            instance.hideBanner(listener, objectId);
        }
    }

    public static void closeBannerAsync(String objectId, AdCallback listener) {
        LogHelper.logConcat("closeBannerAsync ", objectId);
        if (instance != null) {
            instance.destroyBanner(listener, objectId);
        }
    }

    public static void showBannerAsync(String objectId, String position, AdCallback listener) {
        SdkUtils.logDebug("showBannerAsync " + objectId + " position: " + position);
        if (instance != null) {
            instance.showBanner(listener, objectId, position);
        }
    }

    public static void showRwAdAsync(AdEventCallback callback) {
        SdkUtils.logDebug("showRwAdAsync");
        if (instance != null) {
            instance.showRwAd(callback);
        }
    }

    public static void showInterstitialAdAsync(String objectId, AdCallback listener) {
        LogHelper.logConcat("showInterstitialAdAsync ", objectId);
        if (instance != null) {
            instance.showInterstitial(listener, objectId);
        }
    }

    public static void showRewardedVideoAsync(String objectId, AdCallback listener) {
        LogHelper.logConcat("showRewardedVideoAsync ", objectId);
        if (instance != null) {
            instance.showRewarded(listener, objectId);
        }
    }

    public static void closeBnAdAsync(AdEventCallback callback) {
        SdkUtils.logDebug("closeBnAdAsync");
        if (instance != null) {
            instance.closeBnAd(callback);
        }
    }

    /**
     * These three build fresh ScreenUtils metrics on each call and return 0 before init.
     */
    public static float getDisplayDensity() {
        return instance == null ? 0 : ScreenUtils.getScreenMetrics(instance.activity).getDensity();
    }

    public static int getDisplayWidth() {
        return instance == null ? 0 : ScreenUtils.getScreenMetrics(instance.activity).width;
    }

    public static int getDisplayHeight() {
        return instance == null ? 0 : ScreenUtils.getScreenMetrics(instance.activity).height;
    }

    /**
     * Looks up the framework's status_bar_height dimension by name. getIdentifier returns 0 when
     * it is absent, so a missing resource or no init yields 0. getDimensionPixelOffset truncates
     * the size to whole pixels.
     */
    public static int getStatusBarHeight() {
        if (instance != null) {
            Context context = instance.activity;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelOffset(resourceId);
            }
        }
        return 0;
    }

    public static void getRwAdAsync(CountCallback callback) {
        SdkUtils.logDebug("getRwAdAsync");
        if (instance != null) {
            AdManager2 adManager = AdManager2.getInstance();
            int size = adManager.rewardedAds.size();
            // When no rewarded ads are loaded, the callback is queued in rewardedWaiters
            // and is not answered from here.
            if (size > 0) {
                callback.onCount(size);
            } else {
                adManager.rewardedWaiters.add(callback);
            }
        }
    }

    public static void getBnAdAsync(CountCallback callback) {
        SdkUtils.logDebug("getBnAdAsync");
        if (instance != null) {
            AdManager2 adManager = AdManager2.getInstance();
            // When no banners are loaded, the callback is queued in bannerWaiters and is
            // not answered here.
            int size = adManager.bannerAds.size();
            if (size > 0) {
                callback.onCount(size);
            } else {
                adManager.bannerWaiters.add(callback);
            }
        }
    }

    /**
     * The synchronous counts return 0 before init. A count of zero here does not register a
     * waiter, unlike the async forms.
     */
    public static int getRwAdCount() {
        int count = instance != null ? AdManager2.getInstance().rewardedAds.size() : 0;
        SdkUtils.logDebug("getRwAd " + count);
        return count;
    }

    public static int getBnAdCount() {
        int count = instance != null ? AdManager2.getInstance().bannerAds.size() : 0;
        SdkUtils.logDebug("getBnAd " + count);
        return count;
    }

    public static void getItAdAsync(CountCallback callback) {
        SdkUtils.logDebug("getItAdAsync");
        if (instance != null) {
            AdManager2 adManager = AdManager2.getInstance();
            // When no interstitials are loaded, the callback is queued in
            // interstitialWaiters and is not answered here.
            int size = adManager.interstitialAds.size();
            if (size > 0) {
                callback.onCount(size);
            } else {
                adManager.interstitialWaiters.add(callback);
            }
        }
    }

    public static int getItAdCount() {
        int count = instance != null ? AdManager2.getInstance().interstitialAds.size() : 0;
        SdkUtils.logDebug("getItAd " + count);
        return count;
    }

    /**
     * Works without init on any live activity. FLAG_KEEP_SCREEN_ON stays set on that window until
     * something clears it.
     */
    public static void keepScreenOn(Activity activity) {
        if (SdkUtils.isActivityAlive(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void logout(LoginCallback callback) {
        SdkUtils.logDebug("logout");
        if (instance != null) {
            instance.logout(callback);
        }
    }

    /**
     * Request code 100 with a GoogleLoginManager present is handled as Google sign-in and returns.
     * Every other result, including 100 when loginManager is null, goes to the Facebook
     * CallbackManager if one is set.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (instance != null) {
            // 100: Google sign-in result
            if (requestCode == 100) {
                GoogleLoginManager loginManager = instance.loginManager;
                if (loginManager != null) {
                    UserAccount account = null;
                    // The loading indicator is dismissed first, so it goes away on both success
                    // and failure.
                    LoadingIndicator.getInstance().dismiss(loginManager.activity);
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount result = task.getResult(ApiException.class);
                        if (result != null) {
                            String id = result.getId();
                            // A sign-in result with a null or empty id leaves account null and
                            // skips the success notification, yet still reaches
                            // loginWithUnion(null) below.
                            if (!TextUtils.isEmpty(id)) {
                                String displayName = result.getDisplayName();
                                // A missing display name or photo becomes "", so UserAccount never
                                // receives null for either.
                                String name = displayName == null ? "" : displayName;
                                String photoUrl = result.getPhotoUrl() != null ? result.getPhotoUrl().toString() : "";
                                result.getIdToken();
                                loginManager.notifyCallback("login_call_success", 0);
                                account = new UserAccount(id, name, photoUrl, "1");
                            }
                        }
                    } catch (ApiException e) {
                        int statusCode = e.getStatusCode();
                        SdkUtils.logDebug("Login exception: " + e.getLocalizedMessage() + " code: " + statusCode);
                        // The toast text defaults to the raw status code. 12501 and 10 use app
                        // string resources, and 12500 and 12502 use the library's status code
                        // string.
                        String reason = "Login fail, error code: " + statusCode;
                        if (statusCode == 12500) {
                            reason = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
                        } else if (statusCode == 12501) {
                            reason = loginManager.activity.getString(ResourceIds.login_cancelled);
                        } else if (statusCode == 12502) {
                            reason = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
                        } else if (statusCode == 10) {
                            reason = loginManager.activity.getString(ResourceIds.login_config_error);
                        }
                        SdkUtils.showToastOnMainThread(loginManager.activity, reason);
                        SdkUtils.logDebug("signInResult:failed reason= " + reason);
                        // Maps the status to the code reported to the callback. 6, 7 and 12501
                        // pass through unchanged. 8, 10, 12500 and 12502 become 68208, 68210,
                        // 68310 and 68312, and any other status becomes 68000. For example, status
                        // 12502 shows its library status string as a toast and reports 68312.
                        int errorCode;
                        switch (statusCode) {
                            case 6:
                                errorCode = 6;
                                break;
                            case 7:
                                errorCode = 7;
                                break;
                            case 8:
                                errorCode = 68208;
                                break;
                            case 10:
                                errorCode = 68210;
                                break;
                            case 12500:
                                errorCode = 68310;
                                break;
                            case 12501:
                                errorCode = 12501;
                                break;
                            case 12502:
                                errorCode = 68312;
                                break;
                            default:
                                errorCode = 68000;
                                break;
                        }
                        loginManager.errorCode = errorCode;
                        loginManager.notifyCallback("", errorCode != 0 ? errorCode : 68000);
                        account = null;
                    }
                    // Only a successful account is stored as origin user data. loginWithUnion runs
                    // either way, and after any failure it receives null.
                    if (account != null) {
                        UserDataHolder.setOriginUserData(instance.activity, account);
                    }
                    instance.loginManager.loginWithUnion(account);
                    return;
                }
            }
            CallbackManager callbackManager = FacebookLoginManager.getInstance(instance.activity).callbackManager;
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * seconds arrives as text; the manager parses it and schedules the alarm.
     */
    public static void addLocalNotification(String notifyId, String title, String content, String seconds, ResultCallback callback) {
        SdkUtils.logDebug("addLocalNotification " + notifyId + " title: " + title + " message: " + content + " second: " + seconds);
        if (instance != null) {
            instance.scheduleNotification(notifyId, title, content, seconds, callback);
        }
    }

    public static void removeLocalNotification(String notifyId, ResultCallback callback) {
        LogHelper.logConcat("removeLocalNotification ", notifyId);
        if (instance != null) {
            instance.cancelNotification(notifyId, callback);
        }
    }

    /**
     * Cancels each alarm whose request code is stored in AlarmPrefs, then clears the stored map
     * and reports 0 with an empty JSON object. With no stored timers, it still clears the map and
     * reports 0.
     */
    public static void clearLocalNotification(ResultCallback callback) {
        SdkUtils.logDebug("clearLocalNotification");
        if (instance != null) {
            Context context = instance.activity;
            LinkedHashMap<String, Integer> allTimers = AlarmPrefs.getAlarmTimerMap(context);
            for (String key : allTimers.keySet()) {
                Integer integer = allTimers.get(key);
                if (integer != null) {
                    int requestCode = integer;
                    // AlarmManager.cancel removes only an alarm whose PendingIntent matches this
                    // action and request code. Extras play no part in that match, so a bare intent
                    // is enough.
                    Intent intent = new Intent();
                    intent.setAction("com.seldalia.nativesdk.TIMER_ACTION");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, SdkUtils.getPendingIntentFlags());
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                }
            }
            AlarmPrefs.clearAlarmTimers(context);
            if (callback != null) {
                callback.onResult(0, new JSONObject());
            }
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException to the caller for non-numeric text. Zero or
     * negative values leave AdManager.maxAds unchanged, so "3" sets it to 3 and "0" does nothing.
     */
    public static void setAdNumMax(String num) {
        LogHelper.logConcat("setAdNumMax: ", num);
        if (instance != null && num != null) {
            int num_ads_max = Integer.parseInt(num);
            if (num_ads_max > 0) {
                AdManager.maxAds = num_ads_max;
            }
        }
    }

    /**
     * An empty argument falls back to the test_device_id string resource. The whole string becomes
     * one test device ID, so "A,B" is registered as a single ID. The test suite launches even when
     * no ID ends up set.
     */
    public static void loadAdTestSuite(String testDevices) {
        LogHelper.logConcat("loadAdTestSuite ", testDevices);
        if (instance != null) {
            Context context = instance.activity;
            if (TextUtils.isEmpty(testDevices)) {
                testDevices = context.getString(ResourceIds.test_device_id);
            }
            if (!TextUtils.isEmpty(testDevices)) {
                ArrayList<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add(testDevices);
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
            }
            MediationTestSuite.setAdRequest(AdManager.createAdRequest());
            MediationTestSuite.launch(context);
        }
    }

    /**
     * Needs the manager's analytics with a Firebase instance and a non-empty property name. The
     * literal string "null" is turned into a real null, so callers that can only pass strings can
     * still send null.
     */
    public static void setUserProperty(String firebaseUserProperty, String value) {
        SdkUtils.logDebug("setUserProperty " + firebaseUserProperty + " value: " + value);
        if (instance != null) {
            SingularAnalytics analyticsManager = instance.analyticsManager;
            if (analyticsManager != null && analyticsManager.firebaseAnalytics != null && !TextUtils.isEmpty(firebaseUserProperty)) {
                String propertyValue = value != null && value.equals("null") ? null : value;
                analyticsManager.firebaseAnalytics.setUserProperty(firebaseUserProperty, propertyValue);
            }
        }
    }

    public static void setLang(String lang) {
        LogHelper.logConcat("setLang: ", lang);
        if (instance != null) {
            instance.showLanguagePrompt(lang);
        }
    }

    /**
     * Saves the language directly, skipping the prompt that setLang shows. It answers with 0 and a
     * null object, and the callback must not be null because it is called without a check.
     */
    public static void setLangAsync(String lang, ResultCallback callback) {
        LogHelper.logConcat("setLangAsync: ", lang);
        if (instance != null) {
            LocaleUtils.saveLanguage(instance.activity, lang);
            callback.onResult(0, null);
        }
    }

    /**
     * Passes every argument straight to ShareHelper.shareWithLink, unlike share, which goes
     * through the manager.
     */
    public static void shareApp(String desc, String imgUrl, String url, String toApp) {
        SdkUtils.logDebug("shareApp " + desc + " target: " + toApp);
        if (instance != null) {
            ShareHelper.shareWithLink(instance.activity, desc, imgUrl, url, toApp);
        }
    }
}
