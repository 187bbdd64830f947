/*
 * Error payload that UmaCallback parses with Gson from non-2xx response bodies.
 */
package com.zennelor.nexsign.client.uma.devkit.exception;

public class ExceptionVO {

    /**
     * Gson matches these field names to JSON keys, so renaming either one breaks parsing. An
     * absent key leaves the code at 0.
     */
    private int umaStatusCode;
    private String errorMessage;

    public ExceptionVO(int umaStatusCode, String errorMessage) {
        this.umaStatusCode = umaStatusCode;
        this.errorMessage = errorMessage;
    }

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getUmaStatusCode() {
		return umaStatusCode;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setUmaStatusCode(int umaStatusCode) {
		this.umaStatusCode = umaStatusCode;
	}
}
