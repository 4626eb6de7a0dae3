package com.seldalia.nativesdk.admobext.exts;

/**
 * 광고 lifecycle 이벤트 타입.
 */
public enum AdEvent {
    /** 광고 로드 완료. */
    ON_LOADED,
    /** 광고 열림. */
    ON_OPENED,
    /** 광고 실패. */
    ON_FAILED,
    /** 리워드 획득. */
    ON_REWARD,
    /** 광고 숨김. */
    ON_HIDDEN,
    /** 광고 닫힘. */
    ON_CLOSED
}
