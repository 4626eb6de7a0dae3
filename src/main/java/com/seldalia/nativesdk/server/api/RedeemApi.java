/*
 * Redeems a code for a user by posting a signed JSON body to the redeem endpoint while a loading
 * dialog is shown. When the request finishes, the dialog is dismissed and the success flag and
 * response object go to the caller unchanged.
 */
package com.seldalia.nativesdk.server.api;

import android.app.Activity;

import com.seldalia.nativesdk.api.ApiEndpoints;
import com.seldalia.nativesdk.classes.LoadingDialog;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.HttpHelper;
import com.seldalia.nativesdk.utils.RequestSigner;

import java.util.HashMap;

import org.json.JSONObject;

public final class RedeemApi {

    public static void redeemCode(Activity activity, String userId,
                                  String code, HttpHelper.HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("package_name", AppConfig.packageName);
            put("platform", "Android");
            put("uuid", userId);
            put("redeem_code", code);
        }};
        // The map is signed before it is copied into a JSONObject, so the posted body holds the
        // map as it stands after signing.
        RequestSigner.signRequest(params);

        LoadingDialog.show(activity);
        HttpHelper.postJson(ApiEndpoints.redeemUrl, new JSONObject(params), (success, jsonObject) -> onRedeemResult(activity, callback, success, jsonObject));
    }

    public static void onRedeemResult(Activity activity, HttpHelper.HttpCallback callback,
                                      boolean success, JSONObject jsonObject) {
        // This dismisses the dialog before calling back, so a callback that opens new UI does not
        // race the dialog's removal.
        LoadingDialog.getInstance(activity).dismissSafely(activity);
        callback.onResult(success, jsonObject);
    }

}
