// Not part of the Samsung Pass SDK: the phone that the Pass stand-in (PassService,
// FingerprintManager, IrisManager) plays. A test sets it up as the phone would have it, before the
// code under test runs, and calls reset() between tests.
package com.samsung.android.authfw.pass.sdk;

import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public final class PassDevice {
    /** A scan that reads the registered finger or iris. */
    public static final int MATCH = 0;
    /** A scan that reads a finger or iris that is not registered. */
    public static final int NO_MATCH = -1;
    /** Sensor error for a scan with nothing on the sensor. */
    static final int ERROR_TIMEOUT = 3;

    /** Samsung Pass is installed: without it PassService.initialize throws. */
    public static boolean installed;
    /** The installed Samsung Pass is too old: initialize throws VERSION_NOT_SUPPORTED. */
    public static boolean outdated;
    /** PassService.getState(): 0 active, 16 or 17 account expired, 48 update needed. */
    public static int state;
    /** PassService.getVersion(). */
    public static int version;
    /** The fingerprint sensor sits in the display: Samsung Pass then shows its own prompt. */
    public static boolean inDisplaySensor;
    /** Authenticators the phone has ("Fingerprint", "Iris"). */
    public static final Set<String> supported = new HashSet<>();
    /** Authenticators the user registered in Samsung Pass. */
    public static final Set<String> enabled = new HashSet<>();
    /**
     * What the next scans read, in order: MATCH, NO_MATCH or a sensor error code (e.g. 5 canceled,
     * 7 lockout). An empty queue reads nothing and ends with error 3 (timeout).
     */
    public static final Deque<Integer> scans = new ArrayDeque<>();

    /** The fingerprint scan the app ran matched and no operation has used it yet. */
    static boolean fingerprintVerified;
    /** Iris tokens handed out by matched iris scans and not yet used. */
    static final Set<String> irisTokens = new HashSet<>();

    static {
        reset();
    }

    private PassDevice() {
    }

    /** A phone without Samsung Pass (once installed: state 0, version 30100), nothing queued. */
    public static void reset() {
        installed = false;
        outdated = false;
        state = 0;
        version = 30100;
        inDisplaySensor = false;
        supported.clear();
        enabled.clear();
        scans.clear();
        fingerprintVerified = false;
        irisTokens.clear();
        PassService.instance = null;
    }

    /** For the stand-in's managers: the next scan's outcome. */
    public static int takeScan() {
        Integer next = scans.poll();
        return next == null ? ERROR_TIMEOUT : next;
    }

    /** For the stand-in's managers: a scan of this authenticator matched (iris with its token). */
    public static void verified(String authType, byte[] irisToken) {
        if ("Iris".equals(authType)) {
            irisTokens.add(Base64.getEncoder().encodeToString(irisToken));
        } else {
            fingerprintVerified = true;
        }
    }

    /** Uses up the match an app-driven scan left for this authenticator. */
    static boolean useVerification(String authType, byte[] irisToken) {
        if ("Iris".equals(authType)) {
            return irisToken != null && irisTokens.remove(Base64.getEncoder().encodeToString(irisToken));
        }
        boolean verified = fingerprintVerified;
        fingerprintVerified = false;
        return verified;
    }
}
