// Not part of the Spass SDK: the phone that the Spass stand-in (Spass, SpassFingerprint) plays. A
// test sets it up as the phone would have it, before the code under test runs, and calls reset()
// between tests.
package com.samsung.android.sdk.pass;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public final class SpassDevice {
    /** Identify ended without a finger on the sensor. */
    static final int STATUS_TIMEOUT = 4;
    /** Identify read a finger that is not registered. */
    static final int STATUS_NOT_MATCHED = 16;

    /** A Samsung phone with the Spass SDK: without it Spass.initialize throws. */
    public static boolean sdkSupported;

    /**
     * Feature types Spass.isFeatureEnabled reports as present: 0 fingerprint, 1 finger index,
     * 2 customized dialog, 3 unique id, 4 available password.
     */
    public static final Set<Integer> features = new HashSet<>();

    /** Registered fingers: finger index to its unique id. */
    public static final TreeMap<Integer, String> fingers = new TreeMap<>();

    /** What the next identifies end with, in order: a finger index or a status (see below). */
    static final Deque<int[]> identifies = new ArrayDeque<>();

    /** The finger the next registerFinger screen registers; null: the user leaves it unregistered. */
    static Integer pendingEnrollIndex;
    static String pendingEnrollUniqueId;

    private SpassDevice() {
    }

    /** The next identify reads this finger: status 0 if it is registered, 16 if not. */
    public static void placeFinger(int index) {
        identifies.add(new int[] {0, index});
    }

    /**
     * The next identify ends with this status without reading a registered finger, e.g. 8 (cancel
     * button), 13 (touch outside the dialog), 4 (timeout), 100.
     */
    public static void endIdentify(int status) {
        identifies.add(new int[] {1, status});
    }

    /** The user registers this finger on the next registerFinger screen. */
    public static void enrollOnRegister(int index, String uniqueId) {
        pendingEnrollIndex = index;
        pendingEnrollUniqueId = uniqueId;
    }

    /** A phone without Spass, with nothing registered and nothing queued. */
    public static void reset() {
        sdkSupported = false;
        features.clear();
        fingers.clear();
        identifies.clear();
        pendingEnrollIndex = null;
        pendingEnrollUniqueId = null;
    }
}
