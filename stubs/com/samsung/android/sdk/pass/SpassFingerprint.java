// Stand-in for the Samsung Spass SDK's SpassFingerprint (com.samsung.android.sdk.pass), which no
// registry here serves. It reads the fingerprint sensor of the phone that SpassDevice describes and
// delivers its callbacks on the main looper, as the SDK does.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.Map;

public class SpassFingerprint {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean identifying;
    private int identifiedIndex = -1;

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        checkSensor();
        return !SpassDevice.fingers.isEmpty();
    }

    public SparseArray<String> getRegisteredFingerprintUniqueID() {
        checkSensor();
        if (!SpassDevice.features.contains(3)) {
            throw new UnsupportedOperationException("unique id is not supported on this device");
        }
        SparseArray<String> ids = new SparseArray<>();
        for (Map.Entry<Integer, String> finger : SpassDevice.fingers.entrySet()) {
            ids.put(finger.getKey(), finger.getValue());
        }
        return ids;
    }

    /**
     * The index of the finger the last identify matched.
     */
    public int getIdentifiedFingerprintIndex() {
        if (identifiedIndex < 0) {
            throw new IllegalStateException("no fingerprint has been identified");
        }
        return identifiedIndex;
    }

    public void startIdentifyWithDialog(Context context, final IdentifyListener listener, boolean enablePassword) {
        checkSensor();
        if (identifying) {
            throw new IllegalStateException("identify is already in progress");
        }
        if (SpassDevice.fingers.isEmpty()) {
            throw new IllegalStateException("no fingerprint is registered");
        }
        identifying = true;
        identifiedIndex = -1;
        // The result is settled here, at the call, from SpassDevice's queue, not by a finger on
        // the sensor while the dialog is open as on a phone; an empty queue ends at once with the
        // timeout status 4 instead of waiting.
        int[] next = SpassDevice.identifies.poll();
        int status;
        if (next == null) {
            status = SpassDevice.STATUS_TIMEOUT;
        } else if (next[0] == 0) {
            if (SpassDevice.fingers.containsKey(next[1])) {
                status = 0;
                identifiedIndex = next[1];
            } else {
                status = SpassDevice.STATUS_NOT_MATCHED;
            }
        } else {
            status = next[1];
        }
        final int finished = status;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                listener.onStarted();
                identifying = false;
                listener.onFinished(finished);
                listener.onCompleted();
            }
        });
    }

    /**
     * Opens the phone's finger registration; onFinished comes when the user leaves it.
     */
    public void registerFinger(Context context, final RegisterListener listener) {
        checkSensor();
        // The finger is added here, before onFinished is posted, not by the user on the phone's
        // registration screen; with nothing pending, the stored fingers stay as they were.
        if (SpassDevice.pendingEnrollIndex != null) {
            SpassDevice.fingers.put(SpassDevice.pendingEnrollIndex, SpassDevice.pendingEnrollUniqueId);
            SpassDevice.pendingEnrollIndex = null;
            SpassDevice.pendingEnrollUniqueId = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        });
    }

    private static void checkSensor() {
        if (!SpassDevice.sdkSupported || !SpassDevice.features.contains(0)) {
            throw new UnsupportedOperationException("fingerprint is not supported on this device");
        }
    }

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public interface RegisterListener {
        void onFinished();
    }
}
