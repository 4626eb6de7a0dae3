/*
 * Reports whether an ad event succeeded, with its AdResult details.
 */
package com.seldalia.nativesdk.interfaces;

import com.seldalia.nativesdk.admobext.exts.AdResult;

public interface AdEventCallback {
    void onResult(boolean success, AdResult result);
}
