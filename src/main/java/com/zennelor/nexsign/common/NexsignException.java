/*
 * Unchecked exception carrying a NexsignDetailedStatusCode plus an error message resolved once, at
 * construction, from that code's UMA status through ErrorCodeWrapper. Every constructor delegates
 * to the four-argument form, and the getters read the detailed, UMA, HTTP and UAF values from the
 * stored code.
 */
package com.zennelor.nexsign.common;

public class NexsignException extends RuntimeException {
    private NexsignDetailedStatusCode nexsignDetailedStatusCode;
    private String errorMessage;

    public NexsignException(NexsignDetailedStatusCode nexsignDetailedStatusCode) {
        // Java picks this fixed-arity constructor over the varargs one when only a status code is
        // passed.
        this(null, null, nexsignDetailedStatusCode, null);
    }

    public NexsignException(NexsignDetailedStatusCode nexsignDetailedStatusCode, Object... arguments) {
        this(null, null, nexsignDetailedStatusCode, arguments);
    }

    public NexsignException(String message, NexsignDetailedStatusCode nexsignDetailedStatusCode) {
        this(null, message, nexsignDetailedStatusCode, null);
    }

    public NexsignException(String message, NexsignDetailedStatusCode nexsignDetailedStatusCode, Object... arguments) {
        this(null, message, nexsignDetailedStatusCode, arguments);
    }

    public NexsignException(Throwable cause, NexsignDetailedStatusCode nexsignDetailedStatusCode) {
        // Reads cause.getMessage() before delegating, so a null cause throws NullPointerException
        // here.
        this(cause, cause.getMessage(), nexsignDetailedStatusCode, null);
    }

    public NexsignException(Throwable cause, String message, NexsignDetailedStatusCode nexsignDetailedStatusCode) {
        this(cause, message, nexsignDetailedStatusCode, null);
    }

    public NexsignException(Throwable cause, String message, NexsignDetailedStatusCode nexsignDetailedStatusCode, Object... arguments) {
        super(message, cause);
        this.nexsignDetailedStatusCode = nexsignDetailedStatusCode;
        // Needs a non-null status code; the message is fixed at this point, so setting a message
        // source later does not change it, and it is empty if no source is set yet.
        this.errorMessage = ErrorCodeWrapper.getErrorMessage(nexsignDetailedStatusCode.getUmaStatusCode(), arguments);
    }

    public int getDetailedStatusCode() {
        return nexsignDetailedStatusCode.getDetailedStatusCode();
    }

    public int getErrorCode() {
        return nexsignDetailedStatusCode.getUmaStatusCode();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getHttpStatusCode() {
        return nexsignDetailedStatusCode.getHttpStatus();
    }

    public NexsignDetailedStatusCode getNexsignDetailedStatusCode() {
        return nexsignDetailedStatusCode;
    }

    public int getUafStatusCode() {
        return nexsignDetailedStatusCode.getUafStatusCode();
    }
}
