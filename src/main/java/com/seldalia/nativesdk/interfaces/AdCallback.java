/*
 * Reports an ad request's result code together with the ad's id.
 */
package com.seldalia.nativesdk.interfaces;

public interface AdCallback {
    void onResult(int code, String adId);
}
