/*
 * Wraps OkHttp for GET, POST and JSON POST requests and reports each result as one
 * HttpCallback(success, json) call. Each request checks the URL, builds a new client with its own
 * connect timeout and retry flag, and enqueues the call with a GetResponseCallback. An empty or
 * unparseable URL is instead reported at once, on the caller's thread, through notifyFailure.
 * Helpers URL-encode values and pull a readable message out of an error response.
 */
package com.seldalia.nativesdk.lib;

import android.text.TextUtils;

import com.seldalia.nativesdk.utils.JsonResults;
import com.seldalia.nativesdk.utils.MapParams;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
public final class HttpHelper {

    // Null or empty input and any encoding error give an empty string; otherwise form encoding
    // applies, so "a b&c" becomes "a+b%26c".
    public static String urlEncode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return URLEncoder.encode(new String(value.getBytes(), StandardCharsets.UTF_8), "UTF-8");
        } catch (Exception ignored) {
        }
        return "";
    }


    // A JSON-object errorMessage yields the value under the first key its iterator returns, e.g.
    // {"errorMessage":{"email":"bad"}} gives "bad"; a string errorMessage is returned as is; an
    // empty object, a missing field or any other type falls back to the whole response text.
    public static String getErrorMessage(JSONObject response) {
        Object errorMessage = response.opt("errorMessage");
        if (errorMessage instanceof JSONObject) {
            JSONObject err = (JSONObject) errorMessage;
            String message = response.toString();

            if (err != null) {
                Iterator<String> names = err.keys();
                if (names.hasNext()) {
                    String name = names.next();
                    message = err.optString(name);
                }
            }
            return message;
        } else if (errorMessage instanceof String) {
            return (String) errorMessage;
        }
        return response.toString();
    }

    // A null callback makes this a no-op, so callers need not check for it.
    public static void notifyFailure(HttpCallback callback, String errorMessage) {
        if (callback == null) return;
        callback.onResult(false, JsonResults.errorJson(errorMessage, SdkUtils.getCallerLocation(1)));
    }

    // params must not be null because it is iterated unchecked, and entries with empty keys are
    // skipped; connectTimeout comes from options and defaults to 15 seconds.
    public static void get(String url, Map<String, String> params, Map<String, Object> options, HttpCallback callback) {

        if (TextUtils.isEmpty(url)) {
            HttpHelper.notifyFailure(callback, "url is empty");
            return;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);

        if (httpUrl == null) {
            HttpHelper.notifyFailure(callback, "url is invalid");
            return;
        }

        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            final String key = entry.getKey();
            if (TextUtils.isEmpty(key)) continue;
            httpBuilder.addQueryParameter(key, entry.getValue());
        }

        Headers.Builder builder = new Headers.Builder();

        Request request = new Request.Builder().url(httpBuilder.build()).headers(builder.build()).build();

        int connectTimeout = MapParams.getIntParam(options, "connectTimeout", 15);
        boolean retryOnConnectionFailure = MapParams.getRetryOnConnectionFailure(options);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        okBuilder.retryOnConnectionFailure(retryOnConnectionFailure);

        // A new client is built for every call, so requests share no connection pool.
        okBuilder.build().newCall(request).enqueue(new GetResponseCallback(callback));
    }

    public static void post(String url, RequestBody body, Map<String, String> headers, HttpCallback callback) {

        if (TextUtils.isEmpty(url)) {
            HttpHelper.notifyFailure(callback, "url is empty");
            return;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);

        if (httpUrl == null) {
            HttpHelper.notifyFailure(callback, "url is invalid");
            return;
        }

        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();

        Headers.Builder builder = new Headers.Builder();

        // headers may be null, and entries with empty keys are skipped.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                final String key = entry.getKey();
                if (TextUtils.isEmpty(key)) continue;
                builder.add(key, entry.getValue());
            }
        }

        Request request = new Request.Builder().url(httpBuilder.build()).headers(builder.build()).post(body).build();

        // Unlike get, the timeout is fixed at 15 seconds and the retry flag comes from MapParams'
        // answer for null options.
        int connectTimeout = 15;
        boolean retryOnConnectionFailure = MapParams.getRetryOnConnectionFailure(null);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        okBuilder.retryOnConnectionFailure(retryOnConnectionFailure);

        okBuilder.build().newCall(request).enqueue(new GetResponseCallback(callback));
    }

    public static void postJson(String url, JSONObject jsonParams, HttpHelper.HttpCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The body carries no media type of its own, so the explicit Content-Type header is what
        // marks it as JSON; the text is sent as UTF-8 bytes.
        post(url, RequestBody.create(jsonParams.toString().getBytes(StandardCharsets.UTF_8)), headers, callback);
    }

    public interface HttpCallback {
        void onResult(boolean success, JSONObject result);
    }
}
