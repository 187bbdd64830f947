// Stand-in for the Samsung Pass SDK's PassUnsupportedException (com.samsung.android.authfw.pass.sdk),
// which no registry here serves: thrown by PassService.initialize when Samsung Pass is missing or
// too old.
package com.samsung.android.authfw.pass.sdk;

public class PassUnsupportedException extends Exception {
    static final int DEVICE_NOT_SUPPORTED = 0;
    public static final int VERSION_NOT_SUPPORTED = 1;

    private final int errorType;

    PassUnsupportedException(String message, int errorType) {
        super(message);
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
