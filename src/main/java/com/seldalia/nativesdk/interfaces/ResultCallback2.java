package com.seldalia.nativesdk.interfaces;

public interface ResultCallback2 {
    void onResult(Boolean success, String result);
}
