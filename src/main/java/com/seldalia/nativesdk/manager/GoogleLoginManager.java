/*
 * Sends a signed-in account to the union-login endpoint and reports the server's answer.
 * loginWithUnion() shows a loading indicator and posts the account as a form built by
 * FormRequestHelper. handleLoginResult() then dismisses the indicator and turns the JSON reply
 * into a UserAccount for the LoginCallback, plus an action string and code for the optional
 * UnionResultCallback. The static requestUnionLogin() and handleUnionResponse() pair does the same
 * round trip for an open_id/user_id query and passes the raw "data" string to a ShareDataCallback.
 * Both paths report 68001 when the request fails and 68002 when the reply is unusable or carries a
 * non-zero code.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.classes.LoadingIndicator;
import com.seldalia.nativesdk.classes.dataclass.UserAccount;
import com.seldalia.nativesdk.interfaces.LoginCallback;
import com.seldalia.nativesdk.interfaces.RequestResultCallback;
import com.seldalia.nativesdk.interfaces.ShareDataCallback;
import com.seldalia.nativesdk.service.FormRequestHelper;
import com.seldalia.nativesdk.utils.SdkUtils;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

public final class GoogleLoginManager {
    public final Activity activity;
    public final LoginCallback listener;
    public GoogleSignInClient signInClient;
    /**
     * Reported to the listener by loginWithUnion() when it is given a null account.
     */
    public int errorCode = 0;
    public UnionResultCallback callback;

    public interface UnionResultCallback {
        void onUnionResult(String condition, int code);
    }

    public GoogleLoginManager(Activity activity, LoginCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void logout(LoginCallback logoutListener) {
        if (signInClient != null) {
            // The completion handler reports 0 whether or not signOut succeeded; the task result
            // is only logged.
            signInClient.signOut().addOnCompleteListener(activity, task -> {
                SdkUtils.logDebug("GP logout success: " + task.isSuccessful());
                if (logoutListener != null) {
                    logoutListener.onLoginResult(0, null);
                }
            });
        } else {
            if (logoutListener != null) {
                // Without a sign-in client the sign-out is skipped and 68201 is reported instead.
                logoutListener.onLoginResult(68201, null);
            }
        }
    }

    public void loginWithUnion(UserAccount userAccount) {
        if (userAccount == null) {
            notifyListener(errorCode, null);
            notifyCallback("login_null", 0);
            return;
        }

        String userType = userAccount.getType();

        // When this boolean resource is true, every account is sent with user_type "1", whatever
        // its own type.
        if (SdkUtils.getBooleanResource(activity, ResourceIds.union_user_type_override)) {
            userType = "1";
        }

        LogHelper.logConcat("union user type: ", userType);

        String unionUrl = activity.getString(ResourceIds.login_with_union);
        // Shown here and dismissed as the first step of handleLoginResult, whatever the outcome.
        LoadingIndicator.show(activity);

        // Copied into an effectively final local so the lambda can capture it. The same type goes
        // into the form field and into the UserAccount built from the reply.
        final String finalUserType = userType;
        RequestResultCallback callback = (success, result) -> handleLoginResult(finalUserType, success, result);

        FormBody body = FormRequestHelper.createCommonFormBuilder()
                .add("platform", "Android".toLowerCase())
                .add("app_id", AppConfig.packageName)
                .add("device_id", AppConfig.deviceId)
                .add("user_type", finalUserType)
                .add("user_id", userAccount.getId())
                .add("user_name", userAccount.getName())
                .add("user_avatar", userAccount.getAvatar())
                .build();

        Request request = new Request.Builder()
                .url(unionUrl)
                .post(body)
                .build();
        // Asynchronous: the method returns right away and handleLoginResult runs when the request
        // completes.
        FormRequestHelper.sendRequest(request, callback);
    }

    public void notifyListener(int code, UserAccount userAccount) {
        if (listener != null) {
            listener.onLoginResult(code, userAccount);
        }
    }

    /**
     * Static form of the union query. A null openId or userId is sent as an empty string.
     */
    public static void requestUnionLogin(Activity activity, String openId, String userId, ShareDataCallback callback) {

        LoadingIndicator.show(activity);
        RequestResultCallback responseCallback = (success, result) -> handleUnionResponse(activity, callback, success, result);
        String unionUrl = activity.getString(ResourceIds.query_with_union);
        FormBody body = FormRequestHelper.createCommonFormBuilder()
                .add("platform", "Android".toLowerCase())
                .add("app_id", AppConfig.packageName)
                .add("device_id", AppConfig.deviceId)
                .add("open_id", openId == null ? "" : openId)
                .add("user_id", userId == null ? "" : userId)
                .build();

        Request request = new Request.Builder().url(unionUrl).post(body).build();
        FormRequestHelper.sendRequest(request, responseCallback);
    }

    private void handleLoginResult(String userType, Boolean success, String result) {
        LoadingIndicator.getInstance().dismiss(activity);
        // A false success means the request itself failed, so no reply body is parsed.
        if (!success) {
            notifyListener(68001, null);
            notifyCallback("", 68001);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            int resultCode = jsonObject.optInt("code", -1);
            // Throws when "data" is absent, even if the code is non-zero. The catch then reports
            // 68002 to the listener and the callback.
            JSONObject data = jsonObject.getJSONObject("data");

            if (resultCode == 0) {
                // The server's open_id, not the id that was sent, becomes the returned account's
                // id. For example, the reply
                // {"code":0,"data":{"open_id":"u1","name":"A","avatar":""}} yields
                // UserAccount("u1", "A", "", userType) and the action "login_union".
                String id = data.optString("open_id");
                String name = data.optString("name");
                String avatar = data.optString("avatar");

                UserAccount userAccount = new UserAccount(id, name, avatar, userType);
                notifyListener(0, userAccount);
                notifyCallback("login_union", 0);
            } else {
                notifyListener(68002, null);
                notifyCallback("", 68002);
            }
        } catch (Exception e) {
            notifyListener(68002, null);
            notifyCallback("", 68002);
            e.printStackTrace();
        }
    }

    public static void handleUnionResponse(Activity activity, ShareDataCallback callback, Boolean success, String response) {
        LoadingIndicator.getInstance().dismiss(activity);

        if (!success) {
            if (callback != null) {
                callback.onResult(68001, "");
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            // optString gives the value under "data" as text: an object there is passed on as its
            // JSON string, and a missing key gives "".
            String data = json.optString("data", "");
            if (code == 0) {
                if (callback != null) {
                    callback.onResult(0, data);
                }
            } else {
                if (callback != null) {
                    callback.onResult(68002, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(68002, "");
            }
        }
    }

    /**
     * The callback field is optional; without it only the LoginCallback hears results.
     */
    public void notifyCallback(String action, int code) {
        if (callback != null) {
            callback.onUnionResult(action, code);
        }
    }

}
