// Stand-in for the Samsung Pass SDK's IrisManager (com.samsung.android.authfw.pass.sdk.authenticator),
// which no registry here serves. It reads the iris camera of the phone that PassDevice describes;
// a match hands out a fresh token that PassService accepts once. Callbacks come on the main looper.
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import com.samsung.android.authfw.pass.sdk.PassDevice;

import java.security.SecureRandom;

public class IrisManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    public static IrisManager getInstance(Context context) {
        return new IrisManager();
    }

    /** The smallest preview the iris camera draws into. */
    public Size getMinimumIrisViewSize() {
        return new Size(480, 360);
    }

    public void startIdentify(View preview, final IrisAuthenticateListener listener) {
        if (!PassDevice.enabled.contains("Iris")) {
            throw new IllegalStateException("no iris is registered in Samsung Pass");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int scan = PassDevice.takeScan();
                if (scan == PassDevice.MATCH) {
                    byte[] token = new byte[32];
                    random.nextBytes(token);
                    PassDevice.verified("Iris", token);
                    listener.onAuthenticationSucceeded(token);
                } else if (scan == PassDevice.NO_MATCH) {
                    listener.onAuthenticationFailed();
                } else {
                    listener.onAuthenticationError(scan, "Iris error " + scan);
                }
            }
        });
    }

    public interface IrisAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded(byte[] token);
    }
}
