package com.zennelor.nexsign.client.common_secure_lib.exception;

/**
 * A failed exchange with the embedded secure element applet.
 */
public class eSEAdapterException extends Exception {
    private final int code;

    /**
     * The code comes first here; in SecurityMgrErrorException the result follows the message.
     */
    public eSEAdapterException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
