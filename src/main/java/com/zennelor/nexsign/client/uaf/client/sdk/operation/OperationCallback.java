package com.zennelor.nexsign.client.uaf.client.sdk.operation;

/**
 * Operation 작업을 수행한 결과를 받기 위한 interface입니다.
 */
public interface OperationCallback {
    /**
     * 특정 작업을 정상적으로 수행한 경우 호출됩니다.
     *
     * @param result JSON 문자열
     */
    void onComplete(String result);

    /**
     * 특정 작업을 실패한 경우 호출됩니다.
     *
     * @param errorCode 에러 코드
     */
    void onError(short errorCode);
}
