package com.seldalia.nativesdk.admobext.exts;

/**
 * 광고 결과 콜백 인터페이스.
 */
public interface AdResultCallback {

    /**
     * 광고 결과 이벤트 수신.
     *
     * @param event A {@link AdEvent}
     * @param result A {@link AdResult}
     */
    void onResult(AdEvent event, AdResult result);
}
