package com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth;

/**
 * <pre>
 *   API 사용 규격
 *      SBA 인증 결과를 전달하는 Status Code
 * </pre>
 */
public class SbaInternalStatus {
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
    /**
     * Codes are not contiguous, since 3 to 6 are not defined in this class.
     */
    public static final int LINCENSE_EXPIRED = 7;

}
