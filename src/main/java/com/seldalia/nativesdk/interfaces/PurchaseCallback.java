/*
 * Reports a purchase result code together with a JSON array of data.
 */
package com.seldalia.nativesdk.interfaces;

import org.json.JSONArray;

public interface PurchaseCallback {
    void onResult(int code, JSONArray data);
}
