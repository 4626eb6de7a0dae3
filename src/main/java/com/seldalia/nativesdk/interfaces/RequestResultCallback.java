/*
 * Reports success as a boxed Boolean, which may be null, plus a result string.
 */
package com.seldalia.nativesdk.interfaces;

public interface RequestResultCallback {
    void onResult(Boolean success, String result);
}
