package com.seldalia.nativesdk.admobext.exts;

/**
 * 이벤트 콜백 인터페이스.
 */
public interface EventCallback {

    /**
     * 이벤트 수신.
     *
     * @param eventName 이벤트 이름
     * @param params 이벤트 파라미터
     */
    void onEvent(String eventName, String params);
}
