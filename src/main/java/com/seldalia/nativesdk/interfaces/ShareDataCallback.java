/*
 * Reports a share result code together with a data string.
 */
package com.seldalia.nativesdk.interfaces;

public interface ShareDataCallback {
    void onResult(int code, String data);
}
