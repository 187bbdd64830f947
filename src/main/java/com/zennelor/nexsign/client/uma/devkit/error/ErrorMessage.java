/*
 * Mutable holder that pairs an error text with a status code.
 */
package com.zennelor.nexsign.client.uma.devkit.error;

public class ErrorMessage {
    private String errorMsg;
    /**
     * The status code is kept as a String here, unlike the int code in ExceptionVO, so the two are
     * not interchangeable.
     */
    private String nexsignStatusCode;

    public ErrorMessage (String errorMsg, String nexsignStatusCode) {
        this.errorMsg = errorMsg;
        this.nexsignStatusCode = nexsignStatusCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
    public String getNexsignStatusCode() {
        return nexsignStatusCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
    public void setNexsignStatusCode(String nexsignStatusCode) {
        this.nexsignStatusCode = nexsignStatusCode;
    }
}
