/*
 * Maps each detailed status code to the UMA, HTTP and UAF codes it is reported as. The two
 * constants share 211400, 400 and BAD_REQUEST and differ only in their detailed code.
 * getDetailedStatusCode is therefore the only getter that tells them apart.
 */
package com.zennelor.nexsign.common;

import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;

/**
 * A detailed status code with the UMA, HTTP and UAF status codes it is reported as.
 */
public enum NexsignDetailedStatusCode {
    INVALID_MESSAGE(1001, 211400, 400, UafStatusCode.BAD_REQUEST),
    INVALID_CBOR(1002, 211400, 400, UafStatusCode.BAD_REQUEST);

    private final int detailedStatusCode;
    private final int umaStatusCode;
    private final int httpStatus;
    private final int uafStatusCode;

    NexsignDetailedStatusCode(int detailedStatusCode, int umaStatusCode, int httpStatus, int uafStatusCode) {
        this.detailedStatusCode = detailedStatusCode;
        this.umaStatusCode = umaStatusCode;
        this.httpStatus = httpStatus;
        this.uafStatusCode = uafStatusCode;
    }

    public int getDetailedStatusCode() {
        return detailedStatusCode;
    }

    public int getUmaStatusCode() {
        return umaStatusCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public int getUafStatusCode() {
        return uafStatusCode;
    }
}
