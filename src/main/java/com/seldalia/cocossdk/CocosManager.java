/*
 * Connects a JavaScript game layer to the native SeldaLia SDK through static entry points. Some
 * calls, such as the plain getters, return a string right away. The asynchronous calls take a
 * callBackIndex from JavaScript and hand the SDK a lambda. When the SDK answers, simpleCallback or
 * adCallback wraps the result as {"code", "data"} JSON, and bridgeCallback turns that into a
 * JavaScript call and evaluates it through the bridge. For ads fetched by index, getBannerAsync,
 * getInterstitialAdAsync and getRewardedVideoAsync store the SDK's object id in mAdObjectMap. The
 * show, hide and close calls later look that id up with the same index.
 */
package com.seldalia.cocossdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.seldalia.cocossdk.interfaces.JavascriptJavaBridge;
import com.seldalia.nativesdk.SeldaLiaSdk;
import com.seldalia.nativesdk.classes.dataclass.UserAccount;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one activity, one bridge and one ad-id map are shared by all callers
 * for the life of the process.
 */
public class CocosManager {
    // Maps a JS callback index to the ad object id returned by the SDK
    private static final Map<String, String> mAdObjectMap = new HashMap<>();
    /**
     * Stays null until setJavascriptJavaBridge runs, and while it is null every result is logged
     * and then discarded.
     */
    private static JavascriptJavaBridge mJavascriptJavaBridge;
    /**
     * A weak reference, so holding it does not keep the activity alive. Each init call replaces
     * it, and bridgeCallback reads it, so init must run before any result is delivered.
     */
    private static WeakReference<Activity> mActivity;

    /**
     * The "data" field carries the callback index itself, not an SDK payload. For example,
     * adCallback(-1, "7") sends {"code":-1,"data":"7"} back to JavaScript under index "7".
     */
    private static void adCallback(int resultCode, String callBackIndex) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", resultCode);
            result.put("data", callBackIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bridgeCallback(callBackIndex, result.toString());
    }

    /**
     * The count is stored as a string, so adNum(3) yields {"num":"3"} rather than a JSON number.
     */
    private static JSONObject adNum(int num) {
        JSONObject data = new JSONObject();
        try {
            data.put("num", String.valueOf(num));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void addLocalNotification(String callBackIndex, String id, String title, String body, String seconds) {
        SeldaLiaSdk.addLocalNotification(id, title, body, seconds, (code, ret) -> simpleCallback(code, callBackIndex, ret));
    }

    public static void appRating() {
        SeldaLiaSdk.appRating();
    }

    // Invokes the JS callback method with the callback index and the JSON result
    private static void bridgeCallback(String callBackIndex, String data) {
        // Returns null once the activity has been collected, and in that case the callback is
        // dropped below after a log line.
        Activity activity = mActivity.get();

        if (mJavascriptJavaBridge != null) {
            if (activity == null) {
                SdkUtils.logDebug("Activity is null");
                return;
            }
            // The JavaScript function name comes from a string resource, which is why a live
            // activity is needed to resolve it.
            String methodName = activity.getString(R.string.javascript_call_method);
            // JSONObject.quote turns both values into escaped JavaScript string literals. For
            // example, index 7 and data {"code":0} become "7", "{\"code\":0}", so quotes inside
            // the data cannot break the generated script.
            String parameters = JSONObject.quote(callBackIndex) + ", " + JSONObject.quote(data);
            // The typeof guard makes a missing JavaScript function log a console error instead of
            // throwing inside evalString. The JavaScript side receives the index and a JSON
            // string, which it must parse itself.
            String evalString = "if (typeof " + methodName + " !== 'undefined') " + "{" + methodName + "(" + parameters + ");} else " + "{"
                    + "console.error('"
                    + methodName + " undefined');}";
            SdkUtils.logDebug("bridge callback: " + evalString);
            mJavascriptJavaBridge.evalString(evalString);
        } else {
            SdkUtils.logDebug("bridge callback: Not Set Any Bridge!");
        }
    }

    public static void checkVersion(String callBackIndex) {
        SeldaLiaSdk.checkVersion((code, ret) -> simpleCallback(code, callBackIndex, ret));
    }

    public static void clearLocalNotification(String callBackIndex) {
        SeldaLiaSdk.clearLocalNotification((code, ret) -> simpleCallback(code, callBackIndex, ret));
    }

    public static void clipboardText(String text) {
        SeldaLiaSdk.copyToClipboard(text);
    }

    public static void closeBannerAsync(String callBackIndex) {
        // The id is removed before the close is attempted, so it is forgotten even if closing
        // fails. Any later show, hide or close with the same index then answers -1.
        String objectID = mAdObjectMap.remove(callBackIndex);
        SdkUtils.logDebug("closeBannerAsync " + callBackIndex);

        // TextUtils.isEmpty covers both a missing map entry (null) and an empty id, and both
        // produce code -1 without calling the SDK.
        if (TextUtils.isEmpty(objectID)) {
            adCallback(-1, callBackIndex);
        } else {
            // The SDK's second callback argument is ignored, so only the code reaches JavaScript.
            SeldaLiaSdk.closeBannerAsync(objectID, (code, callBack) -> adCallback(code, callBackIndex));
        }
    }

    public static void closeBnAdAsync(String callBackIndex) {
        // This path uses no stored id. The code and the JSON payload both come from the SDK's
        // result object.
        SeldaLiaSdk.closeBnAdAsync((bn, result) -> simpleCallback(result.getCode(), callBackIndex, result.toJson()));
    }

    public static void consumePurchaseAsync(String productID, String callBackIndex) {
        SeldaLiaSdk.consumePurchaseAsync(productID, (code, ret) -> simpleCallback(code, callBackIndex, ret));
    }

    public static void crossingVideo() {
        SeldaLiaSdk.crossVideo();
    }

    public static void enableLog(boolean isEnable) {
        SdkUtils.logEnabled = isEnable;
    }

    public static void exit() {
        SeldaLiaSdk.exit();
    }

    public static void facebookFriends(String callBackIndex) {
        SeldaLiaSdk.getFacebookFriends((code, ret) -> simpleCallback(code, callBackIndex, ret));
    }

    public static void facebookLogin(String callBackIndex) {
        SeldaLiaSdk.facebookLogin((code, account) -> simpleCallback(code, callBackIndex, userDataJson(account)));
    }

    public static void facebookLogout(String callBackIndex) {
        // The logout callback has no arguments, so JavaScript always receives code 0 and an empty
        // "data" object.
        SeldaLiaSdk.facebookLogout(() -> simpleCallback(0, callBackIndex, null));
    }

    public static void feedback(String email) {
        SeldaLiaSdk.feedback(email);
    }

    public static void getBannerAsync(String callBackIndex, String placement) {
        SdkUtils.logDebug("getBannerAsync " + callBackIndex);
        // The id is stored whatever the code is, and reusing an index overwrites any id stored
        // earlier under it. If the SDK passes a null or empty id, later calls with that index
        // answer -1.
        SeldaLiaSdk.getBannerAsync(placement, (code, objectID) -> {
            mAdObjectMap.put(callBackIndex, objectID);
            adCallback(code, callBackIndex);
        });
    }

    public static String getBnAd() {
        // Returns the SDK count as its decimal string, for example 2 becomes "2".
        return String.valueOf(SeldaLiaSdk.getBnAdCount());
    }

    public static void getBnAdAsync(String callBackIndex) {
        // The code sent is always 0, and the count travels in data.num as a string.
        SeldaLiaSdk.getBnAdAsync(result -> simpleCallback(0, callBackIndex, adNum(result)));
    }

    public static void getCatalogAsync(String productIDs, String callBackIndex) {
        SeldaLiaSdk.getCatalogAsync(productIDs, (code, catalog) -> simpleCallback(code, callBackIndex, catalog));
    }

    public static String getCountryCode() {
        String countryCode = SeldaLiaSdk.getCountryCode();
        // Null is mapped to "" so JavaScript always receives a string. Most of the getters below
        // follow the same pattern.
        return countryCode == null ? "" : countryCode;
    }

    public static String getDeviceId() {
        String deviceId = SeldaLiaSdk.getDeviceId();
        return deviceId == null ? "" : deviceId;
    }

    public static String getFreeSpace() {
        // Concatenating with "" gives the decimal string of whatever numeric value the SDK
        // returns.
        return SeldaLiaSdk.getFreeSpace() + "";
    }

    public static void getInterstitialAdAsync(String callBackIndex, String placement) {
        SdkUtils.logDebug("getInterstitialAdAsync " + callBackIndex);
        SeldaLiaSdk.getInterstitialAdAsync(placement, (code, objectID) -> {
            // Interstitial ids share the map with banner and rewarded ids, and only the callback
            // index keeps them apart.
            mAdObjectMap.put(callBackIndex, objectID);
            adCallback(code, callBackIndex);
        });
    }

    public static String getItAd() {
        return String.valueOf(SeldaLiaSdk.getItAdCount());
    }

    public static void getItAdAsync(String callBackIndex) {
        SeldaLiaSdk.getItAdAsync(result -> simpleCallback(0, callBackIndex, adNum(result)));
    }

    public static String getLanguageCode() {
        String languageCode = SeldaLiaSdk.getLanguageCode();
        return languageCode == null ? "" : languageCode;
    }

    public static String getLocale() {
        String locale = SeldaLiaSdk.getLocale();
        return locale == null ? "" : locale;
    }

    public static void getPurchasesAsync(String callBackIndex) {
        SeldaLiaSdk.getPurchasesAsync((code, purchases) -> simpleCallback(code, callBackIndex, purchases));
    }

    public static void getPurchasesHistoryAsync(String callBackIndex) {
        SeldaLiaSdk.getPurchasesHistoryAsync((code, purchases) -> simpleCallback(code, callBackIndex, purchases));
    }

    public static void getRewardedVideoAsync(String callBackIndex, String placement) {
        SdkUtils.logDebug("getRewardedVideoAsync " + callBackIndex);
        SeldaLiaSdk.getRewardedVideoAsync(placement, (code, objectID) -> {
            mAdObjectMap.put(callBackIndex, objectID);
            adCallback(code, callBackIndex);
        });
    }

    public static String getRwAd() {
        return String.valueOf(SeldaLiaSdk.getRwAdCount());
    }

    public static void getRwAdAsync(String callBackIndex) {
        SeldaLiaSdk.getRwAdAsync(result -> simpleCallback(0, callBackIndex, adNum(result)));
    }

    public static String getScreenDensity() {
        return String.valueOf(SeldaLiaSdk.getDisplayDensity());
    }

    public static String getScreenHeight() {
        return String.valueOf(SeldaLiaSdk.getDisplayHeight());
    }

    public static String getScreenWidth() {
        return String.valueOf(SeldaLiaSdk.getDisplayWidth());
    }

    public static String getSha1Sign() {
        return SeldaLiaSdk.getSha1Sign();
    }

    public static String getShareData() {
        return SeldaLiaSdk.getShareData();
    }

    public static void getShareDataAsync(String callBackIndex) {
        SeldaLiaSdk.getShareDataAsync((code, result) -> simpleCallback(code, callBackIndex, result));
    }

    public static String getStatusBarHeight() {
        return String.valueOf(SeldaLiaSdk.getStatusBarHeight());
    }

    public static String getSystemVersion() {
        String androidVersion = SeldaLiaSdk.getAndroidVersion();
        return androidVersion == null ? "" : androidVersion;
    }

    public static String getTotalSpace() {
        return SeldaLiaSdk.getTotalSpace() + "";
    }

    public static String getUid() {
        String userId = SeldaLiaSdk.getUserId();
        return userId == null ? "" : userId;
    }

    public static String getUnionUid() {
        String unionUid = SeldaLiaSdk.getUnionUid();
        return unionUid == null ? "" : unionUid;
    }

    public static String getUuid() {
        String uuid = SeldaLiaSdk.getUuid();
        return uuid == null ? "" : uuid;
    }

    public static String getVersion() {
        String versionName = SeldaLiaSdk.getVersionName();
        return versionName == null ? "" : versionName;
    }

    public static String getVersionCode() {
        String versionCode = SeldaLiaSdk.getVersionCode();
        return versionCode == null ? "" : versionCode;
    }

    public static void giveMarking(String email) {
        SeldaLiaSdk.giveRating(email);
    }

    public static void guestLogin(String callBackIndex) {
        SeldaLiaSdk.guestLogin((code, account) -> simpleCallback(code, callBackIndex, userDataJson(account)));
    }

    public static void hideBannerAsync(String callBackIndex) {
        // This uses get rather than remove, so one banner id can be shown and hidden repeatedly
        // until closeBannerAsync removes it.
        String objectID = mAdObjectMap.get(callBackIndex);
        SdkUtils.logDebug("hideBannerAsync " + callBackIndex);

        if (TextUtils.isEmpty(objectID)) {
            adCallback(-1, callBackIndex);
        } else {
            SeldaLiaSdk.hideBannerAsync(objectID, (code, callBack) -> adCallback(code, callBackIndex));
        }
    }

    public static void hideBnAdAsync(String callBackIndex) {
        SeldaLiaSdk.hideBnAdAsync((bn, result) -> simpleCallback(result.getCode(), callBackIndex, result.toJson()));
    }

    /**
     * The method is synchronized so that two concurrent init calls cannot interleave. The SDK is
     * initialised before keepScreenOn is applied to the same activity, and then the weak reference
     * is replaced.
     */
    public static synchronized void init(Activity activity) {
        SeldaLiaSdk.init(activity);
        SeldaLiaSdk.keepScreenOn(activity);
        mActivity = new WeakReference<>(activity);
    }

    public static void initBnAd(String bnAd) {
        SeldaLiaSdk.initBnAd(bnAd);
    }

    public static void initItAd(String itAd) {
        SeldaLiaSdk.initItAd(itAd);
    }

    public static void initRwAd(String rwAd) {
        SeldaLiaSdk.initRwAd(rwAd);
    }

    public static void keepScreenOn(Activity activity) {
        SeldaLiaSdk.keepScreenOn(activity);
    }

    public static void loadAdTestSuite(String testDevices) {
        SeldaLiaSdk.loadAdTestSuite(testDevices);
    }

    public static void logEvent(String event) {
        // This short form forwards null for both type and values.
        SeldaLiaSdk.logEvent(event, null, null);
    }

    public static void logEvent(String event, String type, String values) {
        SeldaLiaSdk.logEvent(event, type, values);
    }

    public static void logout(String callBackIndex) {
        // The account passed back by the SDK is ignored, so JavaScript gets an empty "data"
        // object.
        SeldaLiaSdk.logout((code, account) -> simpleCallback(code, callBackIndex, null));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SeldaLiaSdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void onBackPressed() {
        SeldaLiaSdk.onBackPressed();
    }

    public static void onDestroy() {
        SeldaLiaSdk.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        // A newly delivered intent is forwarded as the notification intent, not passed on as a
        // general lifecycle event.
        SeldaLiaSdk.setNotificationIntent(intent);
    }

    public static void onPause() {
        SeldaLiaSdk.onPause();
    }

    public static void onReady(String callBackIndex) {
        SeldaLiaSdk.onReady((code, callBack) -> simpleCallback(code, callBackIndex, callBack));
    }

    public static void onResume() {
        SeldaLiaSdk.onResume();
    }

    public static void openMarket(String packageName) {
        SeldaLiaSdk.openMarket(packageName);
    }

    public static void openUrl(String url) {
        SeldaLiaSdk.openUrl(url);
    }

    public static void policy() {
        SeldaLiaSdk.showPolicy();
    }

    public static void purchaseAsync(String productID, String callBackIndex) {
        SeldaLiaSdk.purchaseAsync(productID, (code, ret) -> simpleCallback(code, callBackIndex, ret));
    }

    public static void purchaseExtAsync(String productID, String callBackIndex, String payload) {
        SeldaLiaSdk.purchaseWithPayloadAsync(productID, payload, (code, ret) -> simpleCallback(code, callBackIndex, ret));
    }

    public static void redeem(String callBackIndex, String type, String code) {
        SeldaLiaSdk.redeemCode(type, code, (i, ret) -> simpleCallback(i, callBackIndex, ret));
    }

    public static void redeemUI(String callBackIndex, String type) {
        SeldaLiaSdk.redeemUI(type, (i, ret) -> simpleCallback(i, callBackIndex, ret));
    }

    public static void remoteConfig(String callBackIndex) {
        SeldaLiaSdk.getRemoteConfig((i, ret) -> simpleCallback(i, callBackIndex, ret));
    }

    public static void removeLocalNotification(String callBackIndex, String tag) {
        SeldaLiaSdk.removeLocalNotification(tag, (code, ret) -> simpleCallback(code, callBackIndex, ret));
    }

    public static void sendMailTo(String mailTo, String content) {
        SeldaLiaSdk.sendMailTo(mailTo, content);
    }

    public static void setAdNumMax(String num) {
        SeldaLiaSdk.setAdNumMax(num);
    }

    public static void setJavascriptJavaBridge(JavascriptJavaBridge bridge) {
        mJavascriptJavaBridge = bridge;
    }

    public static void setLang(String language) {
        SeldaLiaSdk.setLang(language);
    }

    public static void setLangAsync(String callBackIndex, String language) {
        SeldaLiaSdk.setLangAsync(language, (code, callBack) -> simpleCallback(code, callBackIndex, callBack));
    }

    public static void setUserProperty(String key, String value) {
        SeldaLiaSdk.setUserProperty(key, value);
    }

    public static void share(String image, String text, String payload) {
        SeldaLiaSdk.share(image, text, payload);
    }

    public static void shareApp(String desc, String imgUrl, String url, String toApp) {
        SeldaLiaSdk.shareApp(desc, imgUrl, url, toApp);
    }

    public static String shareAppCheck(String appId) {
        // Joins the SDK's results with commas, so ["a","b"] is returned as "a,b".
        return TextUtils.join(",", SeldaLiaSdk.shareAppCheck(appId));
    }

    public static void showAsync(String callBackIndex, String adType) {
        // Removing the id means a fetched interstitial or rewarded ad can be shown only once per
        // index. A second showAsync with the same index answers -1.
        String storageValue = mAdObjectMap.remove(callBackIndex);
        SdkUtils.logDebug("showAsync " + callBackIndex);

        if (TextUtils.isEmpty(storageValue)) {
            adCallback(-1, callBackIndex);
        } else if (adType.equals("interstitial")) {
            SeldaLiaSdk.showInterstitialAdAsync(storageValue, (code, callBack) -> adCallback(code, callBackIndex));
        } else {
            SeldaLiaSdk.showRewardedVideoAsync(storageValue, (code, callBack) -> adCallback(code, callBackIndex));
        }
    }

    public static void showBannerAsync(String callBackIndex, String alignment) {
        // This reads the id without removing it, matching hideBannerAsync, so the banner stays
        // addressable until it is closed.
        String objectID = mAdObjectMap.get(callBackIndex);
        SdkUtils.logDebug("showBannerAsync " + callBackIndex);

        if (TextUtils.isEmpty(objectID)) {
            adCallback(-1, callBackIndex);
        } else {
            SeldaLiaSdk.showBannerAsync(objectID, alignment, (code, callBack) -> adCallback(code, callBackIndex));
        }
    }

    public static void showBnAdAsync(String callBackIndex, String location) {
        // Like the other BnAd, ItAd and RwAd calls, this one is not keyed by a stored id and
        // forwards the SDK result's own code and JSON.
        SeldaLiaSdk.showBnAdAsync(location, (bn, result) -> simpleCallback(result.getCode(), callBackIndex, result.toJson()));
    }

    public static void showItAdAsync(String callBackIndex) {
        SeldaLiaSdk.showItAdAsync((it, result) -> simpleCallback(result.getCode(), callBackIndex, result.toJson()));
    }

    public static void showRwAdAsync(String callBackIndex) {
        SeldaLiaSdk.showRwAdAsync((rw, result) -> simpleCallback(result.getCode(), callBackIndex, result.toJson()));
    }

    /**
     * The payload keeps whatever type T it has: a JSONObject nests as an object, while a String is
     * emitted as a quoted string that JavaScript must parse again. For example, simpleCallback(0,
     * "3", null) sends {"code":0,"data":{}}.
     */
    private static <T> void simpleCallback(int resultCode, String callBackIndex, T callBack) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", resultCode);
            // A null payload becomes an empty object, so "data" is always present for JavaScript
            // to read.
            result.put("data", callBack == null ? new JSONObject() : callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bridgeCallback(callBackIndex, result.toString());
    }

    public static void startLogin(String callBackIndex) {
        SeldaLiaSdk.startLogin((code, account) -> simpleCallback(code, callBackIndex, userDataJson(account)));
    }

    public static void support(String email) {
        SeldaLiaSdk.support(email);
    }

    public static void supportPage() {
        SeldaLiaSdk.supportPage();
    }

    public static void supportPageNew(String name, String uid) {
        SeldaLiaSdk.supportPageNew(name, uid);
    }

    public static void toast(String text) {
        SeldaLiaSdk.toast(text);
    }

    /**
     * A null account is replaced by UserAccount.createDefault(), so every login callback carries a
     * user object. The name from toJson is then overwritten with the escaped name, but putOpt
     * leaves the original value in place if escapeSpecialChars returns null.
     */
    private static JSONObject userDataJson(UserAccount account) {
        if (account == null) {
            account = UserAccount.createDefault();
        }
        JSONObject json = account.toJson();
        try {
            json.putOpt("name", SdkUtils.escapeSpecialChars(account.getName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void userDelete(String callBackIndex, String userID) {
        // The SDK's data is forwarded unchanged under the caller's index.
        SeldaLiaSdk.userDelete(userID, (code, data) -> simpleCallback(code, callBackIndex, data));
    }

    public static void userLogin(String callBackIndex) {
        // Like facebookLogin, guestLogin and startLogin, this sends the account through
        // userDataJson, so the "data" object has the same shape for every login type.
        SeldaLiaSdk.userLogin((code, account) -> simpleCallback(code, callBackIndex, userDataJson(account)));
    }

    public static void vibrate(String duration) {
        SeldaLiaSdk.vibrate(duration);
    }

}
