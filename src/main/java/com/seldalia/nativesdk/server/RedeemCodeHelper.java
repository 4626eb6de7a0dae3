/*
 * Collects a redeem code from the user, submits it through RedeemApi, and turns the server reply
 * into a result code and JSON for the caller. showRedeemDialog builds an InputDialog whose confirm
 * handler trims the text and calls redeemCode. The dialog closes on success or cancel; on failure
 * it stays open with the server message so the user can retry. redeemCode rejects an empty code,
 * then reshapes a successful reply into message, uid and data fields.
 */
package com.seldalia.nativesdk.server;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.classes.InputDialog;
import com.seldalia.nativesdk.interfaces.ResultCallback;
import com.seldalia.nativesdk.server.api.RedeemApi;
import com.seldalia.nativesdk.utils.JsonResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换码 处理器
 * 显示输入对话框、验证兑换码、调用兑换 API
 */
public final class RedeemCodeHelper {

    /**
     * 显示兑换码输入对话框
     */
    public static void showRedeemDialog(Activity activity, String uid, ResultCallback resultCallback) {
        InputDialog dialog = new InputDialog(activity);

        dialog.titleText = "Redeem Code";
        dialog.hintText = "Enter the code here...";
        dialog.errorText = "";

        dialog.confirmText = "Redeem";
        dialog.confirmListener = input -> {
            String inputStr = input.trim();
            // Whitespace-only input is caught here and never reaches the server.
            if (TextUtils.isEmpty(inputStr)) {
                dialog.showErrorAsync("Please enter the code above.");
            } else {
                RedeemCodeHelper.redeemCode(activity, uid, inputStr, (code, data) -> {
                    if (code == 0) {
                        // The caller is notified before the dialog closes; on failure the dialog
                        // shows the returned message, or the fallback text when there is none.
                        resultCallback.onResult(code, data);
                        dialog.dismiss();
                    } else {
                        String errMsg = "Unknown error occurred.";
                        if (data != null) {
                            errMsg = data.optString("message", errMsg);
                        }
                        dialog.showErrorAsync(errMsg);
                    }
                });
            }
        };

        dialog.cancelText = "Cancel";
        dialog.cancelListener = (input) -> {
            dialog.dismiss();
            // 68005 marks a cancel by the user.
            resultCallback.onResult(68005,
                    JsonResults.messageJson("User cancel dialog."));
        };
        dialog.show();
    }

    /**
     * 发送兑换码请求
     */
    public static void redeemCode(Activity activity, String userId, String inputStr, ResultCallback callback) {
        // Repeats the empty check for callers that do not go through the dialog; they get 68004.
        if (TextUtils.isEmpty(inputStr)) {
            callback.onResult(68004,
                    JsonResults.messageJson("Redeem code is required"));
            return;
        }

        RedeemApi.redeemCode(activity, userId, inputStr, (ok, data) -> {
            // A reply without errorCode counts as 68001, so success needs both transport success
            // and an explicit 0. Example: ok with errorCode 3 reports 3 together with the
            // errorMessage text.
            int code = data.optInt("errorCode", 68001);
            if (ok && code == 0) {
                JSONObject responseData = new JSONObject();
                try {
                    JSONObject dataObj = data.optJSONObject("data");
                    JSONArray dataArray = null;
                    if (dataObj != null) {
                        dataArray = dataObj.optJSONArray("data");
                    }
                    responseData.put("message", "success");
                    responseData.put("uid", userId);
                    // The array sits at data.data in the reply; when it is missing, JSONObject.put
                    // with a null value leaves no data key in the result.
                    responseData.put("data", dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(0, responseData);
            } else {
                callback.onResult(code, JsonResults.messageJson(
                        data.optString("errorMessage", "Failed to connect to server.")
                ));
            }
        });
    }
}
