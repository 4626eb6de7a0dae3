/*
 * Builds small JSONObject payloads: an error object with errMsg and an optional errPos, or a
 * wrapper holding a single message value.
 */
package com.seldalia.nativesdk.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResults {

    /**
     * errPos is left out when it is null or empty. msg goes through escapeSpecialChars first, so
     * its quotes and backslashes arrive as percent codes.
     */
    public static JSONObject errorJson(final String msg, final String errPos) {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errPos)) {
                result.put("errPos", errPos);
            }
            result.put("errMsg", SdkUtils.escapeSpecialChars(msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject messageJson(final Object message) {
        JSONObject result = new JSONObject();
        try {
            result.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
