// Stand-in for the Samsung SDK's SsdkUnsupportedException (com.samsung.android.sdk), which no
// registry here serves: thrown by Spass.initialize on a device without the Spass SDK.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
