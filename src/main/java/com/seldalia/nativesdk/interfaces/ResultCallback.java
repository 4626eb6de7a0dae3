/*
 * Reports a result code together with a JSON object of data.
 */
package com.seldalia.nativesdk.interfaces;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(int code, JSONObject data);
}
