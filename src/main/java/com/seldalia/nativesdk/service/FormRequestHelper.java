/*
 * Sends form-encoded POST requests with OkHttp and reports a success flag plus a text message to a
 * RequestResultCallback. createCommonFormBuilder supplies the platform, app id and device id
 * fields, and sendUserAccept appends user fields to them. sendRequest enqueues any request, and
 * its result arrives on OkHttp's callback thread rather than the main thread.
 */
package com.seldalia.nativesdk.service;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.interfaces.RequestResultCallback;
import com.seldalia.nativesdk.lib.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FormRequestHelper {

    public static FormBody.Builder createCommonFormBuilder() {
        return new FormBody.Builder()
                .add("platform", "gp")
                .add("appId", AppConfig.packageName)
                .add("deviceId", AppConfig.deviceId);
    }

    public static void sendUserAccept(Activity activity, String userId, String value, RequestResultCallback callback) {
        // An empty user id ends the call before any network work, and the callback, if given,
        // receives false with an explanatory message.
        if(TextUtils.isEmpty(userId)) {
            if(callback != null) {
                callback.onResult(false, "user id is empty");
            }
            return;
        }
        FormBody body = createCommonFormBuilder()
                .add("user_type", "1")
                .add("user_id", userId)
                .add("accept", value)
                .build();
        // The target URL comes from a string resource, which is why an Activity is required.
        Request request = new Request.Builder().url(activity.getString(ResourceIds.acceptUrl)).post(body).build();
        sendRequest(request, callback);
    }

    public static void sendRequest(Request request, RequestResultCallback callback) {
        // A new client is built for each call, with a 15-second connect timeout. Retry is
        // disabled, so a failed connection reaches onFailure after one attempt.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                if(callback != null) {
                    String errorMsg = e.getLocalizedMessage();
                    // Exceptions without a message are reported as "Unknown Exception." so the
                    // callback never receives a null message.
                    callback.onResult(false, errorMsg != null ? errorMsg : "Unknown Exception.");
                }
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                if(callback != null) {
                    ResponseBody body = response.body();
                    String msg = body != null ? body.string() : "";
                    // A non-2xx response still delivers its body text, paired with false.
                    callback.onResult(response.isSuccessful(), msg);
                }
                // The response is closed even when there is no callback and the body was never
                // read.
                response.close();
            }
        });
    }
}
