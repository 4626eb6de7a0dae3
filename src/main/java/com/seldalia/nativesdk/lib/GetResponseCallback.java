/*
 * OkHttp calls either onFailure or onResponse. A failed call, an error status or an unparsable
 * body goes through HttpHelper.notifyFailure with a message; a success passes true and the parsed
 * JSONObject.
 */
package com.seldalia.nativesdk.lib;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Hands a JSON response body to an HttpHelper.HttpCallback; a failed call, an HTTP error or a body
 * that is not a JSON object is reported as a failure.
 */
public final class GetResponseCallback implements Callback {

    public final HttpHelper.HttpCallback callback;

    public GetResponseCallback(HttpHelper.HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        HttpHelper.notifyFailure(callback, e.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // try-with-resources closes the body on every path, including the early return.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                // A non-2xx status reports its code, for example "http 404".
                HttpHelper.notifyFailure(callback, "http " + response.code());
                return;
            }
            // A body that is a JSON array or plain text throws here and is reported by the catch.
            JSONObject result = new JSONObject(body.string());
            if (callback != null) {
                callback.onResult(true, result);
            }
        } catch (Exception e) {
            HttpHelper.notifyFailure(callback, e.getLocalizedMessage());
        }
    }
}
