/*
 * Acts as the single entry point through which an Activity drives the SDK. The constructor loads
 * app, locale, device and user state, registers the alarm receiver, sets up ads, analytics, push
 * tokens and billing, and schedules remote config one second later. Public methods then forward
 * game requests (ads, login, purchases, local notifications, sharing, dialogs) to helper managers,
 * mostly hopping onto the UI thread with runOnUiThread. Results come back through callback
 * interfaces; ad callbacks wait in AdCallbackRegistry under a string key until dispatchCallback
 * removes and fires them. Analytics from most features go through logAnalyticsEvent, which sends
 * one event to each analytics sink that was set up.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.nativesdk.AttrIds;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.api.ApiEndpoints;
import com.seldalia.nativesdk.classes.LoadingIndicator;
import com.seldalia.nativesdk.classes.SdkContext;
import com.seldalia.nativesdk.classes.dataclass.AdCallbackRegistry;
import com.seldalia.nativesdk.classes.dataclass.UserAccount;
import com.seldalia.nativesdk.interfaces.AdCallback;
import com.seldalia.nativesdk.interfaces.AdEventCallback;
import com.seldalia.nativesdk.interfaces.LoginCallback;
import com.seldalia.nativesdk.interfaces.PurchaseCallback;
import com.seldalia.nativesdk.interfaces.ResultCallback;
import com.seldalia.nativesdk.interfaces.ShareDataCallback;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.lib.DynamicLinkBuilder;
import com.seldalia.nativesdk.lib.ForegroundTracker;
import com.seldalia.nativesdk.lib.MediationNames;
import com.seldalia.nativesdk.lib.RemoteConfigManager;
import com.seldalia.nativesdk.lib.ShareHelper;
import com.seldalia.nativesdk.lib.UserDataHolder;
import com.seldalia.nativesdk.server.UpgradeChecker;
import com.seldalia.nativesdk.server.FirestoreRepository;
import com.seldalia.nativesdk.server.CrossingVideoManager;
import com.seldalia.nativesdk.service.FCMService;
import com.seldalia.nativesdk.service.FormRequestHelper;
import com.seldalia.nativesdk.service.NotificationAlarmReceiver;
import com.seldalia.nativesdk.utils.ActivityHolder;
import com.seldalia.nativesdk.utils.LocaleUtils;
import com.seldalia.nativesdk.utils.ProductPriceUtils;
import com.seldalia.nativesdk.utils.SdkUtils;
import com.singular.sdk.Singular;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SeldaLiaManager {
    /**
     * Static, so it is shared by every instance. Null means no token has arrived yet; setToken
     * fills it, and the 60 s fallback in requestToken sets it to "".
     */
    public static String token;
    /**
     * Only one waiting callback is held. A second requestToken made before the token arrives
     * replaces the first, which is then never called.
     */
    public static ShareDataCallback pendingCallback;
    /**
     * Replaced by each guestLogin or startGoogleLogin. logout uses it directly, so one of those
     * must run first.
     */
    public GoogleLoginManager loginManager;
    public final Activity activity;
    /**
     * Stays null when the AdMob app id resource is empty. isAdMobUnavailable checks it before any
     * load or show is posted.
     */
    public AdManager adMobManager;
    public final NotificationAlarmReceiver timerReceiver = new NotificationAlarmReceiver();
    public SingularAnalytics analyticsManager;
    /**
     * Only read in onPurchaseFinished, which builds and sends the purchase JSON only while this is
     * non-null.
     */
    public ResultCallback purchaseListener;
    /**
     * Set by showTos and cleared by onTosAccepted, so one shown consent dialog leads to at most
     * one "yes" being sent.
     */
    public boolean tosShowing = false;
    /**
     * Filled by requestTosAcceptance. onTosAccepted sends acceptance for this id, and does nothing
     * while it is empty.
     */
    public String pendingSessionId = "";
    public Intent launchIntent;
    public RemoteConfigManager remoteConfigManager;

    /**
     * Order matters here. analyticsManager is null until initAnalytics, so any event logged before
     * it is dropped. initFcm runs after it so onFcmToken can see the manager. remoteConfigManager only
     * exists 1 s later via scheduleStartupTask.
     */
    public SeldaLiaManager(Activity activity) {
        this.activity = activity;
        this.launchIntent = activity.getIntent();
        // The static loaders run first because later steps read their results. For example,
        // initAnalytics reads AppConfig.deviceId, which loadDeviceInfo fills.
        SdkContext.init(activity);
        AppConfig.loadAppInfo(activity);
        LocaleUtils.applySavedLanguage(activity);
        ApiEndpoints.initUrls(activity);
        AppConfig.loadDeviceInfo(activity);
        UserDataHolder.loadUserData(activity);
        ActivityHolder.setCurrentActivity(activity);
        FirestoreRepository.init(activity);
        registerTimerReceiver();
        // Sets up two ad paths: the AdManager instance behind loadInterstitial and similar
        // methods, and the AdManager2 singleton behind showBnAd, showRwAd and showItAd.
        initAdMobSdk();
        initAdMob();
        initAdConfig();
        initAnalytics();
        scheduleStartupTask();
        initFcm();
        initBilling();
        showVersionInfo();
    }

    /**
     * Both the one-shot and repeating timer actions go to one receiver. scheduleNotification
     * broadcasts the one-shot action. SeldaLiaSdk.onDestroy unregisters it.
     */
    public final void registerTimerReceiver() {
        // One receiver instance handles both actions, so scheduled one-shot alarms are delivered
        // while this registration is active.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seldalia.nativesdk.TIMER_ACTION_REPEATING");
        filter.addAction("com.seldalia.nativesdk.TIMER_ACTION");
        activity.registerReceiver(timerReceiver, filter);
    }

    /**
     * Runs on every start. initAdMob, by contrast, stops early when the app id resource is empty.
     */
    public final void initAdMobSdk() {
        AdManager.initAdmob(activity);
    }

    /**
     * The language is saved only from the confirm button. The cancel action is null, so dismissing
     * changes nothing.
     */
    public final void showLanguagePrompt(String language) {
        String title = activity.getString(ResourceIds.languageDialogTitle);
        String message = activity.getString(ResourceIds.languageDialogMessage);
        String positive = activity.getString(ResourceIds.languageDialogConfirm);
        String negative = activity.getString(ResourceIds.languageDialogCancel);
        DialogManager.getInstance().showSimpleDialogWithCancel(activity, title, message, positive, negative, false, () -> saveLanguageWithToast(language), null);
    }

    private void saveLanguageWithToast(String language) {
        LocaleUtils.saveLanguage(this.activity, language);
        SdkUtils.showToastOnMainThread(this.activity, this.activity.getString(ResourceIds.languageSavedToast));
    }

    /**
     * tosShowing is set before the dialog appears, so the accept handler passes its guard in
     * onTosAccepted.
     */
    private void showTos() {
        this.tosShowing = true;
        showConsentDialog();
        logTosState("tos", "show");
    }

    /**
     * Used only as the decline action of the consent dialog, so refusing the terms closes the app.
     */
    private void exitApp() {
        SdkUtils.finishAndExit(this.activity);
    }

    /**
     * Each sink is set up only when its config is present. Firebase is always created. Facebook
     * needs an app id, and GameAnalytics needs both key and secret. Sinks that are not set up are
     * skipped later by the null and flag checks in logAnalyticsEvent.
     */
    public final void initAnalytics() {
        SingularAnalytics manager = new SingularAnalytics(this.activity);
        this.analyticsManager = manager;
        String deviceId = AppConfig.deviceId;
        manager.firebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
        // An empty device id leaves Firebase without a user id rather than setting an empty one.
        if (!TextUtils.isEmpty(deviceId)) {
            manager.firebaseAnalytics.setUserId(deviceId);
        }
        SdkUtils.logDebug("FireBaseAnalytics init");
        // When this resource is empty, facebookLogger is never assigned here and logAnalyticsEvent
        // skips the Facebook call.
        if (!TextUtils.isEmpty(manager.activity.getString(ResourceIds.facebookAppId))) {
            FacebookSdk.sdkInitialize(manager.activity);
            manager.facebookLogger = AppEventsLogger.newLogger(manager.activity);
            SdkUtils.logDebug("FacebookAnalytics init");
        }
        manager.initSingular();
        String gameKey = manager.activity.getString(ResourceIds.gameAnalyticsKey);
        String gameSecret = manager.activity.getString(ResourceIds.gameAnalyticsSecret);
        // gameAnalyticsStarted becomes true only after initialize. Design and business events
        // check that flag, so nothing reaches GameAnalytics if either value is missing.
        if (!TextUtils.isEmpty(gameKey) && !TextUtils.isEmpty(gameSecret)) {
            if (SdkUtils.isDebuggable(manager.activity)) {
                GameAnalytics.setEnabledInfoLog(true);
                GameAnalytics.setEnabledVerboseLog(true);
            }
            GameAnalytics.configureAutoDetectAppVersion(true);
            if (!TextUtils.isEmpty(deviceId)) {
                GameAnalytics.configureUserId(deviceId);
            }
            GameAnalytics.initialize(manager.activity, gameKey, gameSecret);
            manager.gameAnalyticsStarted = true;
            SdkUtils.logDebug("GameAnalytics init");
        }
        // Runs after analyticsManager is assigned, so this first event is not dropped by the null
        // check in logAnalyticsEvent.
        logSdkEvent("sdk_init");
    }

    /**
     * Static, so it takes the manager explicitly and can be called from the anonymous AdManager.
     * Example: ("code", "none", -10) produces {"type":"code","mediation":"none","code":"-10"}
     * under the ad event name at level 1.
     */
    public static void logAdEvent(SeldaLiaManager manager, String key, String value, int code) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", key);
            params.put("mediation", value);
            params.put("code", String.valueOf(code));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        manager.logAnalyticsEvent(manager.activity.getString(ResourceIds.adEventName), null, params.toString(), 1);
    }

    /**
     * Example: "login_start" is logged as {"type":"login_start"} under the sdkEventName resource,
     * at level 1.
     */
    public final void logSdkEvent(String action) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logAnalyticsEvent(activity.getString(ResourceIds.sdkEventName), null, params.toString(), 1);
    }

    /**
     * Game events are logged at level 2. When the name equals the crossVideoTriggerEvent resource,
     * the crossing video is also shown right after logging.
     */
    public final void logEventAndNotify(String eventName, String value, String params) {
        logAnalyticsEvent(eventName, value, params, 2);
        if (!TextUtils.isEmpty(eventName) && eventName.equals(activity.getString(ResourceIds.crossVideoTriggerEvent))) {
            showCrossingVideo();
        }
    }

    /**
     * Does nothing until initAnalytics has run. params must be a JSON object string. Example:
     * params {"a":"","b":3} with value "9" becomes {a:"empty", b:"3", <eventValueParam>:"9"}, and
     * that map feeds every active sink.
     */
    public final void logAnalyticsEvent(String eventName, String value, String params, int level) {
        SingularAnalytics analyticsManager = this.analyticsManager;
        if (analyticsManager != null) {
            if (TextUtils.isEmpty(eventName)) {
                SdkUtils.logError("eventName is empty!");
            } else {
                Bundle bundle = null;
                HashMap<String, String> map;
                // Both an empty string and the literal "null" in any case mean no parameters.
                if (!TextUtils.isEmpty(params) && !params.equalsIgnoreCase("null")) {
                    map = new HashMap<>();
                    try {
                        JSONObject object = new JSONObject(params);
                        Iterator<String> keys = object.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // getString turns non-string values into text, so the number 3 becomes
                            // "3".
                            String param = object.getString(key);
                            if (TextUtils.isEmpty(param)) {
                                // Empty values are replaced by "empty", so a key is never sent
                                // with a blank value.
                                param = "empty";
                            }
                            map.put(key, param);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map = null;
                    }
                } else {
                    map = null;
                }
                if (!TextUtils.isEmpty(value)) {
                    String valueKey = analyticsManager.activity.getString(ResourceIds.eventValueParam);
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    // The value goes under the key named by eventValueParam and overwrites a
                    // parameter of the same name from params.
                    map.put(valueKey, value);
                }
                // The bundle stays null when there are no parameters and no value. Firebase and
                // Facebook then get the bare event name.
                if (map != null) {
                    bundle = new Bundle();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    SdkUtils.logDebug("real parameters: " + map);
                }
                FirebaseAnalytics firebaseAnalytics = analyticsManager.firebaseAnalytics;
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent(eventName, bundle);
                }
                AppEventsLogger facebookLogger = analyticsManager.facebookLogger;
                if (facebookLogger != null) {
                    // Facebook always gets a value of 0.0. The value string travels only inside
                    // the bundle.
                    facebookLogger.logEvent(eventName, 0.0, bundle);
                }
                // The Singular calls only receive events whose level is at or below the configured
                // threshold. With a threshold of "1", level-2 events from logEventAndNotify skip
                // this sink. The resource must hold an integer, or parseInt throws on every event.
                if (analyticsManager.initialized
                        && level <= Integer.parseInt(analyticsManager.activity.getString(ResourceIds.singularEventLevel))) {
                    if (map != null) {
                        Singular.eventJSON(eventName, new JSONObject(map));
                    } else {
                        Singular.event(eventName);
                    }
                }
                if (analyticsManager.gameAnalyticsStarted) {
                    if (map != null) {
                        // GameAnalytics gets its own copy of the map, not the map that was turned
                        // into the bundle.
                        GameAnalytics.addDesignEvent(eventName, new HashMap<>(map));
                    } else {
                        GameAnalytics.addDesignEvent(eventName);
                    }
                }
            }
        }
    }

    /**
     * The second argument is passed as the params JSON string, not as the event value.
     * AdManager2's eventListener reaches analytics through this method.
     */
    private void logEvent(String eventName, String value) {
        logAnalyticsEvent(eventName, null, value, 1);
    }

    /**
     * Example: ("tos", "accepted") produces {"type":"tos","state":"accepted"} under the
     * tosEventName resource.
     */
    public final void logTosState(String key, String value) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", key);
            data.put("state", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logAnalyticsEvent(activity.getString(ResourceIds.tosEventName), null, data.toString(), 1);
    }

    /**
     * The token arrives asynchronously through onFcmToken. The topic subscription runs right away.
     */
    public final void initFcm() {
        SdkUtils.logDebug("FCM init.");
        FCMService.fetchFcmToken(this::onFcmToken);
        // A dead activity gives a null country. Otherwise the country is lowercased with
        // Locale.ROOT, so "US" becomes "us" whatever the device locale.
        FCMService.subscribeCountryTopic(!SdkUtils.isActivityAlive(this.activity) ? null : SdkUtils.getLocale(this.activity).getCountry().toLowerCase(Locale.ROOT));
    }

    /**
     * The token reaches Singular only if Singular is initialized when the token arrives. A token
     * that arrives earlier is not retried here.
     */
    private void onFcmToken(String fcmToken) {
        SingularAnalytics analyticsManager = this.analyticsManager;
        if (analyticsManager != null && analyticsManager.initialized) {
            Singular.setFCMDeviceToken(fcmToken);
        }
    }

    /**
     * Until this fires, remoteConfigManager is null and fetchRemoteConfig answers -1.
     */
    public final void scheduleStartupTask() {
        SdkUtils.getMainHandler().postDelayed(this::initRemoteConfig, 1000);
    }

    /**
     * The toast is shown only when the boolean resource is set. Example: label "Version", name
     * "1.2.3" and code 45 give "Version: 1.2.3 (45)".
     */
    public final void showVersionInfo() {
        if (!SdkUtils.getBooleanResource(activity, ResourceIds.showVersionToast)) {
            return;
        }
        String version = String.format("%s: %s (%s)", activity.getString(ResourceIds.versionLabel), AppConfig.versionName, AppConfig.versionCode);
        SdkUtils.showToastOnMainThread(activity, version);
    }

    private void initRemoteConfig() {
        // Once this assignment happens, fetchRemoteConfig stops answering -1. The first fetch here
        // has no callback, so its result is not used in this class.
        remoteConfigManager = new RemoteConfigManager(this.activity);
        remoteConfigManager.fetchConfig(null);
    }

    public final void showBnAd(String location, AdEventCallback callback) {
        // Banner work goes to the UI thread, because Android views may only be touched there.
        activity.runOnUiThread(() -> doShowBnAd(location, callback));
    }

    private void doShowBnAd(String location, AdEventCallback callback) {
        AdManager2.getInstance().showBanner(activity, location, callback);
    }

    public final void startPurchase(String userID, String productId, PurchaseCallback callback) {
        // The listener is set on the shared PayManager on every purchase, so the completed
        // purchase reaches this instance's onPurchaseFinished.
        PayManager.getInstance().purchaseListener = this::onPurchaseFinished;
        PayManager.getInstance().startPurchase(activity, userID, productId, callback);
    }

    /**
     * Both the name and the metadata JSON are URL-encoded, so a space in the name becomes "+".
     * Example metadata {"userId":"42","platform":"Android","version":"1.0"} is passed as one
     * encoded string. If encoding fails, the metadata extra stays "".
     */
    public final void openSupportPage(String userName, String userId) {
        Intent intent = new Intent(activity, SupportActivity.class);
        JSONObject obj = new JSONObject();
        String encode_metadata = "";
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
            obj.put("userId", userId);
            obj.put("platform", "Android");
            obj.put("version", AppConfig.versionName);
            encode_metadata = URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("name", userName);
        intent.putExtra("metadata", encode_metadata);
        activity.startActivity(intent);
        // AttrIds.first is the enter animation; 0 means no exit animation.
        activity.overridePendingTransition(AttrIds.first, 0);
    }

    /**
     * Opens the same support screen as openSupportPage, but without name or metadata extras.
     */
    public final void openSupport() {
        Intent intent = new Intent(activity, SupportActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(AttrIds.first, 0);
    }

    /**
     * An empty email falls back to the supportDefaultEmail resource. Every "#MAIL#" in the message
     * is replaced. The positive button opens the support page, and the other button copies the
     * address.
     */
    public final void showSupportDialog(String email) {
        String title = activity.getString(ResourceIds.supportDialogTitle);
        if (TextUtils.isEmpty(email)) {
            email = activity.getString(ResourceIds.supportDefaultEmail);
        }
        String content = activity.getString(ResourceIds.supportDialogMessage);
        if (content.contains("#MAIL#")) {
            content = content.replace("#MAIL#", email);
        }
        // This is an effectively final copy for the lambda, since email is reassigned above.
        String mailLocal = email;
        String positive = activity.getString(ResourceIds.contactSupportButton);
        String cancel = activity.getString(ResourceIds.supportCopyButton);
        DialogManager.getInstance().showSimpleDialogWithCancel(activity,
                title,
                content,
                positive,
                cancel,
                true,
                this::openUserSupportPage,
                () -> copyIfNotEmpty(mailLocal)
        );
    }

    /**
     * Runs on the UI thread, posted there by showRwAd.
     */
    private void doShowRwAd(AdEventCallback callback) {
        AdManager2.getInstance().showRewarded(activity, callback);
    }

    public final void showRwAd(AdEventCallback callback) {
        activity.runOnUiThread(() -> doShowRwAd(callback));
    }

    public final void showItAd(AdEventCallback callback) {
        activity.runOnUiThread(() -> doShowItAd(callback));
    }

    private void doShowItAd(AdEventCallback callback) {
        AdManager2.getInstance().showInterstitial(activity, callback);
    }

    /**
     * seconds is a whole number of seconds as a string. Anything else makes parseInt throw. Example:
     * "3600" fires one hour after this call.
     */
    public final void scheduleNotification(String id, String title, String content, String seconds, ResultCallback callback) {
        // delaySeconds is a long, but parsing goes through Integer.parseInt, so values beyond the
        // int range throw as well.
        long delaySeconds = Integer.parseInt(seconds);
        Activity context = activity;
        String currentClassName = context.getLocalClassName();

        Intent intent = new Intent();
        // The action matches the one registered in registerTimerReceiver, so the alarm reaches
        // timerReceiver.
        intent.setAction("com.seldalia.nativesdk.TIMER_ACTION");
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("body", content);
        intent.putExtra("class_name", currentClassName);

        // A stored code of 0 counts as no code, so incrementCounter must never hand out 0.
        Map<String, Integer> map = AlarmPrefs.getAlarmTimerMap(context);
        int requestCode = 0;
        // When an id was scheduled before, its stored request code is reused. AlarmManager.set
        // with an equal PendingIntent replaces the earlier alarm, so scheduling the same id twice
        // leaves one alarm.
        if (map.containsKey(id)) {
            Integer v = map.get(id);
            if (v != null) requestCode = v;
        }
        if (requestCode == 0) {
            requestCode = AlarmPrefs.incrementCounter(context);
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, SdkUtils.getPendingIntentFlags());
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Stays -1 when the alarm service is missing. In that case no mapping is saved, so a later
        // cancel answers -2.
        int code = -1;
        if (alarmMgr != null) {
            // delaySeconds is a long, so the multiply cannot overflow int. For example, 3,000,000 s
            // gives 3,000,000,000 ms.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delaySeconds * 1000), pendingIntent);
            // The id is saved with its request code only after the alarm is set.
            // cancelNotification needs this mapping.
            AlarmPrefs.putAlarmTimer(context, id, requestCode);
            code = 0;
        }

        // The callback is called on every path and must not be null. A success always carries an
        // empty JSON object.
        handleAddNotification(id, callback, code, new JSONObject());
    }

    /**
     * Answers -2 for an unknown id, -1 when no alarm service exists, and 0 after cancelling.
     */
    public final void cancelNotification(String id, ResultCallback callback) {
        Context context = activity;

        Map<String, Integer> map = AlarmPrefs.getAlarmTimerMap(context);
        int requestCode = 0;
        if (map.containsKey(id)) {
            Integer v = map.get(id);
            if (v != null) requestCode = v;
        }
        int code = -1;
        if (requestCode == 0) {
            code = -2;
        } else {
            // Extras are left out because PendingIntent matching ignores them. Action and request
            // code alone find the scheduled alarm.
            Intent intent = new Intent();
            intent.setAction("com.seldalia.nativesdk.TIMER_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, SdkUtils.getPendingIntentFlags());
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                alarmMgr.cancel(pendingIntent);
                AlarmPrefs.removeAlarmTimer(context, id);
                code = 0;
            }
        }
        handleRemoveNotification(id, callback, code, new JSONObject());
    }

    private void handleAddNotification(String id, ResultCallback callback, int errorCode, JSONObject message) {
        // Only a result of 0 is logged. The callback runs for every code.
        if (errorCode == 0) {
            logNotificationEvent(id, "add");
        }
        callback.onResult(errorCode, message);
    }

    private void handleRemoveNotification(String id, ResultCallback callback, int errorCode, JSONObject message) {

        if (errorCode == 0) {
            logNotificationEvent(id, "remove");
        }
        callback.onResult(errorCode, message);
    }

    /**
     * Only writes to the debug log and sends nothing to analytics.
     */
    public final void logNotificationEvent(String id, String key) {
        SdkUtils.logDebug("notification event: " + id + " type: " + key);
    }

    /**
     * These do* helpers run on the UI thread. Their public callers post them only after
     * isAdMobUnavailable returns false, so adMobManager is non-null here.
     */
    private void doLoadInterstitial(String key, String value) {
        adMobManager.loadInterstitial(key, value);
    }

    private void doLoadRewarded(String key, String value) {
        adMobManager.loadRewarded(key, value);
    }

    private void doLoadBanner(String key, String value) {
        adMobManager.loadBanner(key, value);
    }

    private void doShowInterstitial(String key) {
        adMobManager.showInterstitial(key);
    }

    private void doShowBanner(String key, String value) {
        adMobManager.showBanner(key, value);
    }

    private void doShowRewarded(String key) {
        adMobManager.showRewarded(key);
    }

    private void doHideBanner(String key) {
        adMobManager.hideBanner(key);
    }

    private void doDestroyBanner(String key) {
        adMobManager.destroyBanner(key);
    }

    public final void initBilling() {
        // PayManager is both the purchase update listener and the holder of the client. Connecting
        // is asynchronous and is handled by BillingSetupListener.
        PayManager manager = PayManager.getInstance();
        Activity activity = this.activity;
        BillingClient billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(manager).build();
        manager.billingClient = billingClient;
        if (billingClient != null) {
            billingClient.startConnection(new BillingSetupListener(manager));
        }
    }

    /**
     * Login runs first. Friends are requested only after a user with a non-empty id comes back.
     */
    public final void fetchFriends(ResultCallback callback) {
        FacebookLoginManager.getInstance(this.activity).login((code, user) -> handleFriendsUser(callback, code, user));
    }

    /**
     * On success the callback gets 0 and {uid, name, avatar, friends}. A null user or an empty id
     * passes on the login's own code with a null body.
     */
    private void handleFriendsUser(ResultCallback callback, int code, UserAccount user) {
        if (user != null) {
            String uid = user.getId();
            if (!TextUtils.isEmpty(uid)) {
                FacebookLoginManager.getInstance(this.activity).fetchFriends(friends -> {
                    JSONObject body = new JSONObject();
                    try {
                        body.put("uid", uid);
                        body.put("name", user.getName());
                        body.put("avatar", user.getAvatar());
                        body.put("friends", friends);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onResult(0, body);
                });
                return;
            }
        }
        callback.onResult(code, null);
    }

    /**
     * A null user is always reported as -1, even when the login code was 0.
     */
    public final void facebookLogin(LoginCallback callback) {
        FacebookLoginManager.getInstance(this.activity).login((code, userData) -> {
            int code_result = code;
            if (userData == null) {
                code_result = -1;
            }
            if (callback != null) {
                callback.onLoginResult(code_result, userData);
            }
        });
    }

    /**
     * A null config map still gives 0 with an empty object. A JSONException stops copying, and the
     * keys copied so far are still sent. Before initRemoteConfig runs, the answer is -1 with null.
     */
    public final void fetchRemoteConfig(ResultCallback callback) {
        RemoteConfigManager loader = remoteConfigManager;
        if (loader != null) {
            loader.fetchConfig(configMap -> {
                JSONObject body = new JSONObject();
                if (configMap != null) {
                    try {
                        for (Map.Entry kv : configMap.entrySet()) {
                            body.put((String) kv.getKey(), kv.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onResult(0, body);
                }
            });
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * There are three paths. With a short-link key, ShareHelper builds the link. Otherwise a Play
     * listing URL with a referrer is built and wrapped by DynamicLinkBuilder when a domain is
     * configured, or shared as-is when it is not. image is only forwarded as the second argument of
     * saveBase64ImageAsync; it never appears in the message text.
     */
    public final void shareApp(String image, String text, String payload) {
        // When the short-link key resource is set, ShareHelper builds the link and the referrer
        // building below is skipped.
        if (!TextUtils.isEmpty(activity.getString(ResourceIds.shortLinkApiKey))) {
            ShareHelper.createShortLink(activity, payload, (code, shortUrl) -> showShareResult(text, image, code, shortUrl));
            return;
        }

        String campaign = activity.getString(ResourceIds.shareCampaign);
        String packageName = AppConfig.packageName;
        Uri.Builder referrer = new Uri.Builder();
        referrer.appendQueryParameter("utm_source", "seldalia.com");
        referrer.appendQueryParameter("utm_medium", "share");
        referrer.appendQueryParameter("utm_term", "share");
        referrer.appendQueryParameter("utm_content", payload);
        referrer.appendQueryParameter("utm_campaign", campaign);

        Uri.Builder urlBuilder = new Uri.Builder();
        String host = "https://play.google.com/store/apps/details";
        urlBuilder.encodedPath(host);
        urlBuilder.appendQueryParameter("id", packageName);
        // A Uri.Builder holding only a query prints as
        // "?utm_source=seldalia.com&utm_medium=share&...". substring(1) drops the "?".
        // appendQueryParameter then re-encodes the whole string as one referrer value ("&" becomes
        // %26, "=" becomes %3D).
        String encodedQuery = referrer.toString();
        // Example: package "a.b" yields
        // ".../details?id=a.b&referrer=utm_source%3D...%26utm_medium%3Dshare...".
        urlBuilder.appendQueryParameter("referrer", encodedQuery.substring(1));
        String shareUrl = urlBuilder.toString();
        String domain = activity.getString(ResourceIds.dynamicLinkDomain);
        if (!TextUtils.isEmpty(domain)) {
            // DynamicLinkBuilder calls back with the generated link, and shareMessage then runs
            // with it instead of the plain store URL.
            DynamicLinkBuilder builder = new DynamicLinkBuilder(activity, domain, link -> shareMessage(text, image, link));
            builder.generateLink(shareUrl);
            return;
        }

        shareMessage(text, image, shareUrl);
    }

    /**
     * Example: text "Join me" and link L give "Join me\nL". Empty text gives just L.
     */
    private void shareMessage(String text, String image, String link) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            sb.append(text).append("\n");
        }
        sb.append(link);
        ShareHelper.saveBase64ImageAsync(activity, image, sb.toString());
    }

    /**
     * code is not checked, so the message is sent to saveBase64ImageAsync whatever the short-link
     * result.
     */
    private void showShareResult(String text, String image, int code, String shortUrl) {
        String message = ShareHelper.joinText(text, shortUrl);
        ShareHelper.saveBase64ImageAsync(activity, image, message);
    }

    /**
     * An empty string or "0" gives the default of 150 ms, and "300" gives 300 ms. Non-numeric text
     * makes parseInt throw.
     */
    public final void vibrate(String time) {
        int duration = 150;
        int i = TextUtils.isEmpty(time) ? 0 : Integer.parseInt(time);
        if (i != 0) {
            duration = i;
        }
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a one-shot effect is used at amplitude 10 on the platform's 1 to
            // 255 scale. Older versions use the plain duration call.
            v.vibrate(VibrationEffect.createOneShot(duration, 10));
        } else {
            v.vibrate(duration);
        }
    }

    /**
     * The device id fills both of the first two UserAccount fields. Success goes through
     * handleLoginResult, which does not log login_callback.
     */
    public final void guestLogin(LoginCallback callback) {
        String deviceId = AppConfig.deviceId;
        UserAccount account = new UserAccount(deviceId, deviceId, "", "0");
        GoogleLoginManager manager = new GoogleLoginManager(activity, (code, user) -> handleLoginResult(callback, code, user));
        this.loginManager = manager;
        manager.loginWithUnion(account);
    }

    public final void logout(LoginCallback callback) {
        // Calls the manager from the last guestLogin or startGoogleLogin. The result is forwarded
        // only when a callback is given.
        loginManager.logout((code, data) -> {
            if (callback != null) {
                callback.onLoginResult(code, data);
            }
        });
    }

    /**
     * When skipVersionCheck is set, the version check is skipped. Otherwise login starts only when
     * checkUpgrade calls its second callback, and that callback's code and data are ignored.
     */
    public final void login(LoginCallback callback) {
        if (SdkUtils.skipVersionCheck) {
            logSdkEvent("check_version_skip");
            startGoogleLogin(callback);
            return;
        }
        checkVersionStart((code, data) -> continueLogin(callback, code, data));
    }

    /**
     * code and data from the version check are not used. Reaching here is enough to start Google
     * sign-in.
     */
    private void continueLogin(LoginCallback callback, int code, JSONObject data) {
        startGoogleLogin(callback);
    }

    public final void startGoogleLogin(LoginCallback callback) {
        logSdkEvent("login_start");
        // Each sign-in creates a new manager, so a result from an earlier attempt goes to that
        // attempt's callback.
        GoogleLoginManager manager = new GoogleLoginManager(activity, (code, user) -> {
            handleLoginCallback(callback, code, user);
        });
        this.loginManager = manager;
        // Set before sign-in starts, so every error that manager reports goes to handleLoginError.
        manager.callback = (key, err) -> {
            handleLoginError(key, err);
        };
        GoogleSignInOptions options = TextUtils.isEmpty("")
                ? new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
                : new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("").requestEmail()
                .build();
        GoogleSignInClient client = manager.signInClient = GoogleSignIn.getClient(manager.activity, options);
        // The sign-in result comes back through the activity's onActivityResult with request code
        // 100. The loading indicator is shown right after the launch.
        manager.activity.startActivityForResult(client.getSignInIntent(), 100);
        LoadingIndicator.getInstance().show(manager.activity);
    }

    /**
     * A returned user is stored, and the terms check for that id starts before the game's callback
     * runs. login_callback is logged whether or not a user came back.
     */
    private void handleLoginCallback(LoginCallback callback, int code, UserAccount user) {
        if (user != null) {
            UserDataHolder.setOpenUserData(activity, user);
            requestTosAcceptance(user.getId());
        }
        if (callback != null) {
            callback.onLoginResult(code, user);
        }
        logSdkEvent("login_callback");
    }

    private void handleLoginResult(LoginCallback callback, int code, UserAccount user) {
        if (user != null) {
            UserDataHolder.setOpenUserData(activity, user);
            requestTosAcceptance(user.getId());
        }
        if (callback != null) {
            callback.onLoginResult(code, user);
        }
    }

    /**
     * A positive err is logged as {"code":"<err>"} under the loginErrorEventName resource, for
     * example err 7 gives "7". Otherwise a non-empty key is logged as an SDK event of that type.
     */
    private void handleLoginError(String key, int err) {
        if (err > 0) {
            String name = activity.getString(ResourceIds.loginErrorEventName);
            String code = String.valueOf(err);
            JSONObject params = new JSONObject();
            try {
                params.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logAnalyticsEvent(name, null, params.toString(), 1);
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            logSdkEvent(key);
        }
    }

    /**
     * UpgradeChecker gets two handlers. The first logs check_version_update and opens the store.
     * The second logs check_version_pass and passes code and data on to the callback on the UI
     * thread.
     */
    public final void checkVersionStart(ResultCallback callback) {
        logSdkEvent("check_version_start");
        UpgradeChecker.checkUpgrade(this.activity, (code, data) -> {
            onVersionCheckResult(code, data);
        }, (code, data) -> {
            postCallbackOnUi(callback, code, data);
        });
    }

    private void onVersionCheckResult(int code, JSONObject data) {
        logSdkEvent("check_version_update");
        activity.runOnUiThread(this::openStore);
    }

    /**
     * After opening the listing, AppConfig.userCode is copied to the clipboard. An empty code only
     * produces the clipboard-empty toast.
     */
    private void openStore() {
        openStoreListing(AppConfig.packageName);
        String link = AppConfig.userCode;
        copyToClipboard(activity, link);
    }

    private void postCallbackOnUi(ResultCallback callback, int code, JSONObject data) {
        activity.runOnUiThread(() -> onVersionCheckPassed(callback, code, data));
    }

    private void onVersionCheckPassed(ResultCallback callback, int code, JSONObject data) {
        logSdkEvent("check_version_pass");
        if (callback != null) {
            callback.onResult(code, data);
        }
    }

    /**
     * The positive action of the rating dialog.
     */
    private void openAppStore() {
        openStoreListing(AppConfig.packageName);
    }

    private void copyEmailIfNotEmpty(String email) {
        if (!TextUtils.isEmpty(email)) {
            copyToClipboard(activity, email);
        }
    }

    private void openFeedbackDialog(String email) {
        showFeedbackDialog(email);
    }

    public final void showFeedbackDialog(String email) {
        String title = activity.getString(ResourceIds.feedbackDialogTitle);
        if (TextUtils.isEmpty(email)) {
            email = activity.getString(ResourceIds.feedbackDefaultEmail);
        }
        String content = activity.getString(ResourceIds.feedbackDialogMessage);
        if (content.contains("#MAIL#")) {
            content = content.replace("#MAIL#", email);
        }
        String positive = activity.getString(ResourceIds.contactSupportButton);
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            positive = "gone";
        }
        String cancel = activity.getString(ResourceIds.feedbackCopyButton);
        // This is an effectively final copy for the lambda, since email may be reassigned above.
        String mailLocal = email;
        DialogManager.getInstance().showSimpleDialogWithCancel(
                activity, title, content, positive, cancel, false, this::openUserSupportPage, () -> copyEmailIfNotEmpty(mailLocal)
        );
    }

    /**
     * The positive button opens the store listing. The other button opens the feedback dialog with
     * the same email.
     */
    public final void showRatingDialog(String email) {
        String title = activity.getString(ResourceIds.ratingDialogTitle);
        String content = activity.getString(ResourceIds.ratingDialogMessage);
        String positive = activity.getString(ResourceIds.ratingDialogRateButton);
        String cancel = activity.getString(ResourceIds.ratingDialogFeedbackButton);
        DialogManager.getInstance().showSimpleDialogWithCancel(
                activity, title, content, positive, cancel, true, this::openAppStore, () -> openFeedbackDialog(email)
        );
    }

    /**
     * Tries the market scheme first, then the web listing URL. If neither can be resolved, it
     * shows the storeUnavailableText toast and starts nothing.
     */
    public final void openStoreListing(String id) {
        Intent uri = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + id));
        if (uri.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(uri);
            return;
        }
        Intent link = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        if (link.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(link);
            return;
        }

        SdkUtils.showToastOnMainThread(activity, activity.getString(ResourceIds.storeUnavailableText));
    }

    private void copyIfNotEmpty(String content) {
        if (!TextUtils.isEmpty(content)) {
            copyToClipboard(activity, content);
        }
    }

    /**
     * Static, so it can take any activity, and all its work runs on that activity's UI thread.
     * Errors from setPrimaryClip are printed, and the copied toast is still shown afterwards.
     */
    public static void copyToClipboard(Activity activity, String content) {
        activity.runOnUiThread(() -> {
            if (TextUtils.isEmpty(content)) {
                SdkUtils.showToastOnMainThread(activity, activity.getString(ResourceIds.clipboardEmptyText));
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("text", content);
                try {
                    clipboard.setPrimaryClip(clip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String format = content + "\n" + activity.getString(ResourceIds.copiedText);
                SdkUtils.showToastOnMainThread(activity, format);
            } else {
                SdkUtils.showToastOnMainThread(activity, activity.getString(ResourceIds.clipboardUnavailableText));
            }
        });
    }

    /**
     * The name passed to openSupportPage is AppConfig.userCode, not a display name.
     */
    public final void openUserSupportPage() {
        openSupportPage(AppConfig.userCode, UserDataHolder.getOriginUserId());
    }

    /**
     * Accepting goes to onTosAccepted. Declining calls exitApp, which ends the app.
     */
    public final void showConsentDialog() {
        String title = activity.getString(ResourceIds.tosDialogTitle);
        String content = activity.getString(ResourceIds.tosDialogMessage);
        String positive = activity.getString(ResourceIds.tosDialogAcceptButton);
        String cancel = activity.getString(ResourceIds.tosDialogDeclineButton);
        DialogManager.getInstance().showSimpleDialogWithCancel(
                activity,
                title,
                content,
                positive,
                cancel,
                false,
                this::onTosAccepted,
                this::exitApp);
    }

    /**
     * Both conditions must hold, so acceptance is sent only once per shown dialog and only for a
     * known session id.
     */
    public final void onTosAccepted() {
        if (!TextUtils.isEmpty(pendingSessionId) && tosShowing) {
            tosShowing = false;
            FormRequestHelper.sendUserAccept(activity, pendingSessionId, "yes", null);
            logTosState("tos", "accepted");
        }
    }

    /**
     * Each limit resource must parse as an int, or parseInt throws. A value of 0 or less keeps
     * AdManager2's current static limit, so "0" keeps the default and "5" sets 5.
     */
    public final void initAdConfig() {
        SdkUtils.logDebug("Admob V2 init.");
        AdManager2 manager = AdManager2.getInstance();
        Context context = this.activity;

        manager.eventListener = (eventName, params) -> {
            logEvent(eventName, params);
        };

        int interstitial = Integer.parseInt(context.getString(ResourceIds.adInterstitialSetting));
        if (interstitial <= 0) {
            interstitial = AdManager2.interstitialLimit;
        }
        AdManager2.interstitialLimit = interstitial;

        int reward = Integer.parseInt(context.getString(ResourceIds.adRewardedSetting));
        if (reward <= 0) {
            reward = AdManager2.rewardedLimit;
        }
        AdManager2.rewardedLimit = reward;

        int banner = Integer.parseInt(context.getString(ResourceIds.adBannerSetting));
        if (banner <= 0) {
            banner = AdManager2.bannerLimit;
        }
        AdManager2.bannerLimit = banner;

        manager.adEventName = context.getString(ResourceIds.adEventName);
    }

    public final void initAdMob() {
        String id = activity.getString(ResourceIds.adMobAppId);
        if (TextUtils.isEmpty(id)) {
            SdkUtils.logDebug("AdMobAppId empty, AdMobManager not init");
            return;
        }
        String testDevice = activity.getString(ResourceIds.adMobConfig);
        // An anonymous subclass turns AdManager events into dispatchCallback results and ad
        // analytics events.
        adMobManager = new AdManager(activity, testDevice) {

            private void dispatchCallbackDelayed(int status, String id) {
                SeldaLiaManager.this.dispatchCallback(status, id);
            }

            private void reportEventDelayed(String eventName) {
                SeldaLiaManager.this.logAnalyticsEvent(eventName, null, null, 1);
            }

            @Override
            public final void onAdSuccess(String adId) {
                // A success reports 0 to the waiting callback right away and logs the ad event
                // with code 0.
                SeldaLiaManager.this.dispatchCallback(0, adId);
                logAdEvent(SeldaLiaManager.this, "code", "none", 0);
            }

            @Override
            public final void reportAdShown(String adId, String adFormat, String adSource) {
                String mediation;
                // Only the three known formats are logged, each normalized with its own tag. Any
                // other format gives "" and nothing is logged.
                switch (adFormat) {
                    case "banner": {
                        mediation = MediationNames.normalize(adSource, "BN");
                        break;
                    }
                    case "rewarded_video": {
                        mediation = MediationNames.normalize(adSource, "rw");
                        break;
                    }
                    case "interstitial": {
                        mediation = MediationNames.normalize(adSource, "it");
                        break;
                    }
                    default: {
                        mediation = "";
                        break;
                    }
                }
                if (!TextUtils.isEmpty(mediation)) {
                    logAdEvent(SeldaLiaManager.this, "mediation", mediation, 0);
                }
            }


            @Override
            public final void onAdError(String adId, int errorType) {
                // An error type of 0 becomes -10, so a failure never reaches callers as the
                // success code. The callback waits 3000 ms, but the analytics event is logged at
                // once.
                if (errorType == 0) {
                    errorType = -10;
                }
                int delay = 3000;
                int fErrorType = errorType;
                SdkUtils.getMainHandler().postDelayed(() -> dispatchCallbackDelayed(fErrorType, adId), delay);
                logAdEvent(SeldaLiaManager.this, "code", "none", errorType);
            }

            @Override
            public final void reportAdEvent(String eventName) {
                // The event goes to analytics one second later, with no parameters, at level 1.
                SdkUtils.getMainHandler().postDelayed(() -> reportEventDelayed(eventName), 1000);
            }

            @Override
            public final void onAdClosed(String adId) {
                // Each dispatch removes its entry. A close therefore reaches a callback only if
                // one is registered under adId at that time, for example one put back by a show
                // call.
                SeldaLiaManager.this.dispatchCallback(0, adId);
            }
        };
    }

    public final void loadInterstitial(AdCallback callback, String value) {
        // register returns a new key. If ads are unavailable, the callback fires synchronously
        // with -2 and that key. The caller passes the same key to the matching show call later.
        String key = AdCallbackRegistry.register(callback);
        if (isAdMobUnavailable()) {
            dispatchCallback(-2, key);
            return;
        }
        activity.runOnUiThread(() -> doLoadInterstitial(key, value));
    }

    public final void loadRewarded(AdCallback callback, String value) {
        String key = AdCallbackRegistry.register(callback);
        if (isAdMobUnavailable()) {
            dispatchCallback(-2, key);
            return;
        }
        activity.runOnUiThread(() -> doLoadRewarded(key, value));
    }

    public final void loadBanner(AdCallback callback, String value) {
        String key = AdCallbackRegistry.register(callback);
        if (isAdMobUnavailable()) {
            dispatchCallback(-2, key);
            return;
        }
        activity.runOnUiThread(() -> doLoadBanner(key, value));
    }

    public final void showInterstitial(AdCallback callback, String key) {
        // Reuses the caller's key. put replaces any callback still waiting under that key, so the
        // replaced one never fires.
        AdCallbackRegistry.callbacks.put(key, callback);
        if (isAdMobUnavailable()) {
            dispatchCallback(-2, key);
            return;
        }
        activity.runOnUiThread(() -> doShowInterstitial(key));
    }

    public final void showBanner(AdCallback callback, String key, String value) {
        AdCallbackRegistry.callbacks.put(key, callback);
        if (isAdMobUnavailable()) {
            dispatchCallback(-2, key);
            return;
        }
        activity.runOnUiThread(() -> doShowBanner(key, value));
    }

    public final void showRewarded(AdCallback callback, String key) {
        AdCallbackRegistry.callbacks.put(key, callback);
        if (isAdMobUnavailable()) {
            dispatchCallback(-2, key);
            return;
        }
        activity.runOnUiThread(() -> doShowRewarded(key));
    }

    public final void hideBanner(AdCallback callback, String key) {
        AdCallbackRegistry.callbacks.put(key, callback);
        if (isAdMobUnavailable()) {
            dispatchCallback(-2, key);
            return;
        }
        activity.runOnUiThread(() -> doHideBanner(key));
    }

    public final void destroyBanner(AdCallback callback, String key) {
        AdCallbackRegistry.callbacks.put(key, callback);
        if (isAdMobUnavailable()) {
            dispatchCallback(-2, key);
            return;
        }
        activity.runOnUiThread(() -> doDestroyBanner(key));
    }

    /**
     * True when ads were never set up or when the activity is no longer alive.
     */
    public final boolean isAdMobUnavailable() {
        if (adMobManager == null) {
            return true;
        }
        return !SdkUtils.isActivityAlive(activity);
    }

    /**
     * The entry is removed before the call, so each registered callback fires at most once. An
     * unknown key is ignored.
     */
    public final void dispatchCallback(int errorType, String key) {
        Map<String, AdCallback> cbs = AdCallbackRegistry.callbacks;
        AdCallback callback = cbs.get(key);
        if (callback != null) {
            cbs.remove(key);
        }
        if (callback != null) {
            callback.onResult(errorType, key);
        }
    }

    /**
     * Hands the activity, wrapped in a ForegroundTracker, to the CrossingVideoManager singleton.
     */
    public final void showCrossingVideo() {
        CrossingVideoManager crossingVideoManager = CrossingVideoManager.getInstance();
        ForegroundTracker tracker = new ForegroundTracker(this.activity) {
        };
        crossingVideoManager.show(tracker);
    }

    public final void closeBnAd(AdEventCallback callback) {
        // Posted to the UI thread like the other AdManager2 banner calls.
        activity.runOnUiThread(() -> {
            AdManager2.getInstance().closeBanner(callback);
        });
    }

    public final void hideBnAd(AdEventCallback callback) {
        activity.runOnUiThread(() -> {
            AdManager2.getInstance().hideBanner(callback);
        });
    }

    /**
     * The pending callback runs later on the main handler and reads token at that point, then
     * clears the pending slot.
     */
    public static void setToken(String tkn) {
        token = tkn;
        if (pendingCallback != null) {
            SdkUtils.getMainHandler().post(() -> {
                pendingCallback.onResult(0, token);
                pendingCallback = null;
            });

        }
    }

    /**
     * A known token, including "", is returned synchronously with code 0. Otherwise the callback
     * waits. If no token arrives within 60000 ms, setToken("") completes it with "".
     */
    public final void requestToken(ShareDataCallback callback) {
        String tkn = token;
        if (tkn != null) {
            callback.onResult(0, tkn);
        } else {
            pendingCallback = callback;
            SdkUtils.getMainHandler().postDelayed(() -> {
                if (token == null) {
                    setToken("");
                }
            }, 60000);
        }
    }

    /**
     * An empty id is ignored. The answer sent is "", and the reply decides in handleTosResponse
     * whether the consent dialog appears.
     */
    public final void requestTosAcceptance(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        this.pendingSessionId = sessionId;
        FormRequestHelper.sendUserAccept(activity, sessionId, "", (success, body) -> {
            handleTosResponse(success, body);
        });
    }

    private void handleTosResponse(Boolean success, String body) {
        if (success) {
            // These defaults make a body that cannot be parsed count as "do not show". The
            // crossing video path then runs instead.
            int code = 1;
            int is_show = 0;
            try {
                JSONObject response = new JSONObject(body);
                code = response.getInt("code");
                JSONObject data = response.getJSONObject("data");
                is_show = data.getInt("is_show");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The terms dialog appears only when code is 0 and is_show is positive. Any other
            // successful reply schedules the crossing video 10 s later. A failed request does
            // neither.
            if (code == 0 && is_show > 0) {
                this.activity.runOnUiThread(this::showTos);
                return;
            }
            SdkUtils.getMainHandler().postDelayed(this::showCrossingVideo, 10000);
        }
    }

    /**
     * Example with price_micros 1,990,000: the Singular call gets 1.99, GameAnalytics gets 199
     * (micros / 10000), and the listener JSON carries 19900 (micros / 100).
     */
    public final void onPurchaseFinished(ProductDetails detail, Purchase purchase) {
        String currencyCode = "";
        long price_micros = 0;
        SingularAnalytics analyticsManager = this.analyticsManager;
        // The Singular and GameAnalytics revenue calls need the manager, the details and the
        // purchase to be non-null. The listener block below runs separately from this check.
        if(analyticsManager != null && detail != null && purchase != null) {
            if(analyticsManager.initialized) {
                currencyCode = ProductPriceUtils.getCurrencyCode(detail);
                price_micros = ProductPriceUtils.getPriceMicros(detail);
                if(!TextUtils.isEmpty(currencyCode)) {
                    Singular.revenue(currencyCode, price_micros / 1E06, purchase);
                }
            }
            if(analyticsManager.gameAnalyticsStarted) {
                currencyCode = ProductPriceUtils.getCurrencyCode(detail);
                price_micros = ProductPriceUtils.getPriceMicros(detail);
                String itemType = detail.getProductType();
                String itemId = detail.getProductId();
                String receipt = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                if(!TextUtils.isEmpty(currencyCode)) {
                    GameAnalytics.addBusinessEvent(currencyCode, (int)(price_micros / 10000), itemType, itemId, "", receipt, "google_play", signature);
                }
            }
        }

        if (this.purchaseListener != null) {
            JSONObject obj = new JSONObject();
            try {
                currencyCode = ProductPriceUtils.getCurrencyCode(detail);
                price_micros = ProductPriceUtils.getPriceMicros(detail);
                obj.put("Store", "GooglePlay");
                obj.put("TransactionID", purchase.getOrderId());
                obj.put("CurrencyCode", currencyCode);
                obj.put("Price", (int)(price_micros / 100));
                obj.put("OriginalJson", purchase.getOriginalJson());
                obj.put("Signature", purchase.getSignature());
                obj.put("PurchaseToken", purchase.getPurchaseToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            purchaseListener.onResult(0, obj);
        }
    }

    @Override
    public final void finalize() {
        // Only logs a debug line. Nothing is released here.
        SdkUtils.logDebug("SeldaLia Manager finalize!");
    }
}
