package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.content.Intent;

/** UAF sub clients의 runnable 빌더 클래스입니다. */
public interface Operation {
    /**
     * 특정 작업을 수행합니다.
     *
     * @return 작업 수행 성공 여부
     */
    boolean execute();

    /**
     * 작업과 연계된 request code를 설정합니다.
     *
     * @param requestCode request code
     *
     * @return Operation
     */
    Operation setRequestCode(int requestCode);

    /**
     * Operation 내부 동작의 결과값을 설정합니다.
     *
     * @param requestCode Operation 내부 동작과 연관된 request code
     * @param resultCode  결과 code
     * @param data        결과 Intent
     */
    void setResult(int requestCode, int resultCode, Intent data);

    /**
     * 서버와의 통신에 어떤 라이브러리를 사용할 것인지 설정합니다.
     *
     * @param enabled sdsclient를 사용하려면 true, 사용하지 않으려면 false
     *
     * @return Operation
     */
    Operation setSdsClientEnabled(boolean enabled);

    /**
     * next policy operation 사용 여부를 설정합니다.
     *
     * @param enabled next policy operation을 사용하려면 true, 사용하지 않으려면 false
     *
     * @return Operation
     */
    Operation setNextPolicyEnabled(boolean enabled);

    /**
     * origin을 설정합니다. <b>Origin</b>은 사용자가 인식 가능한 서비스의 식별자입니다.
     *
     * @param origin origin
     *
     * @return Operation
     */
    Operation setOrigin(String origin);
}
