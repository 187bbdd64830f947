package com.zennelor.nexsign.client.common_secure_lib.exception;

/**
 * A security manager call that failed with a nonzero result code.
 */
public class SecurityMgrErrorException extends Exception {
    private final int result;

    public SecurityMgrErrorException(String message, int result) {
        // The code follows the message, so result 5 ends the message with "errorCode 5".
        super(message + " " + result);
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
