// Stand-in for the Samsung Pass SDK's FingerprintManager
// (com.samsung.android.authfw.pass.sdk.authenticator), which no registry here serves. It reads the
// fingerprint sensor of the phone that PassDevice describes; callbacks come on the main looper. As
// with Android's sensor, a finger that does not match leaves the scan running for the next one.
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.authfw.pass.sdk.PassDevice;

public class FingerprintManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FingerprintManager getInstance(Context context) {
        return new FingerprintManager();
    }

    public boolean isInDisplaySensor() {
        return PassDevice.inDisplaySensor && PassDevice.supported.contains("Fingerprint");
    }

    public void startIdentify(final CancellationSignal cancel, final FingerprintAuthenticateListener listener) {
        if (!PassDevice.enabled.contains("Fingerprint")) {
            throw new IllegalStateException("no fingerprint is registered in Samsung Pass");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancel != null && cancel.isCanceled()) {
                    listener.onAuthenticationError(5, "Fingerprint operation canceled.");
                    return;
                }
                int scan = PassDevice.takeScan();
                if (scan == PassDevice.MATCH) {
                    PassDevice.verified("Fingerprint", null);
                    listener.onAuthenticationSucceeded();
                } else if (scan == PassDevice.NO_MATCH) {
                    listener.onAuthenticationFailed();
                    mainHandler.post(this);
                } else {
                    listener.onAuthenticationError(scan, "Fingerprint error " + scan);
                }
            }
        });
    }

    public interface FingerprintAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded();
    }
}
