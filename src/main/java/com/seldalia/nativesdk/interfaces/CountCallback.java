/*
 * Receives a single int count through onCount.
 */
package com.seldalia.nativesdk.interfaces;

public interface CountCallback {
    void onCount(int count);
}
