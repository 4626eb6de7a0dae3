/*
 * Reports a result code together with a map of named values.
 */
package com.seldalia.nativesdk.interfaces;

import java.util.Map;

public interface MapCallback {
    void onResult(int code, Map<String, Object> data);
}
