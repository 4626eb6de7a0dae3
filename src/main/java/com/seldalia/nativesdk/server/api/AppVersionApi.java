/*
 * Two version lookups that each show a loading indicator, start an asynchronous request, then
 * dismiss the indicator and hand the raw result to the caller's callback unchanged.
 * checkAppVersion reads settings through FirestoreRepository. requestAppVersion sends a signed GET
 * carrying the package name and the platform. The two onXxxResult methods are the continuations of
 * those requests, so each expects the indicator that its request showed to still be up.
 */
package com.seldalia.nativesdk.server.api;

import android.app.Activity;

import com.seldalia.nativesdk.api.ApiEndpoints;
import com.seldalia.nativesdk.classes.LoadingIndicator;
import com.seldalia.nativesdk.interfaces.MapCallback;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.HttpHelper;
import com.seldalia.nativesdk.server.FirestoreRepository;
import com.seldalia.nativesdk.utils.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AppVersionApi {

    public static void checkAppVersion(Activity activity, MapCallback callback) {
        LoadingIndicator.show(activity);
        // The lambda captures the activity and callback so the continuation can dismiss the
        // indicator on the same activity and forward the status and settings map as received.
        FirestoreRepository.loadSettings((status, settings) -> onCheckAppVersionResult(activity, callback, status, settings));
    }

    public static void onCheckAppVersionResult(Activity activity, MapCallback callback,
                                               int status, Map settings) {
        // The dismissal comes before the callback, so the caller's code runs with the indicator
        // already gone, even if that code starts another request.
        LoadingIndicator.getInstance().dismiss(activity);
        callback.onResult(status, settings);
    }

    public static void requestAppVersion(Activity activity, HttpHelper.HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("package_name", AppConfig.packageName);
            put("platform", "Android");
        }};
        // signRequest receives the finished map, so it runs only after both parameters have been
        // put in.
        RequestSigner.signRequest(params);
        final HashMap<String, Object> options = new HashMap<>();
        // The connect timeout of 10 is passed as a plain number in the options map, and HttpHelper
        // decides its unit.
        options.put("connectTimeout", 10);

        LoadingIndicator.show(activity);
        HttpHelper.get(ApiEndpoints.versionUrl, params, options, (success, jsonObject) -> onAppVersionResult(activity, callback, success, jsonObject));
    }

    public static void onAppVersionResult(Activity activity, HttpHelper.HttpCallback callback,
                                          boolean success, JSONObject jsonObject) {
        LoadingIndicator.getInstance().dismiss(activity);
        callback.onResult(success, jsonObject);
    }

}
