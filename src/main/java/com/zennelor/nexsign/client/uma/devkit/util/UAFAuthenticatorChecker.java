/*
 * Converts authenticator type names into numeric user-verification codes and short biometrics
 * labels, and back again, and inspects the running app by hashing its signing certificate and
 * probing the classpath for optional biometrics modules. Every member is static and keeps no
 * state. The conversion switches compare against the constant names in UMAConstants and return -1
 * or an empty string when nothing matches.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uma.sdk.common.UMAConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UAFAuthenticatorChecker {
    public static final String logTag = "UAFAuthenticatorChecker";

    private UAFAuthenticatorChecker() {
        //empty
    }

    /**
     * Switching on a String compares with equals, so matching is case-sensitive and a null
     * argument throws NullPointerException. For example "offline-face" yields 16, while
     * "offline-otp" or "offline-iris" have no case and yield -1.
     * convertUserVerificationTypeToOfflineAuthenticatorType reverses this map in string form.
     */
    public static int convertOfflineAuthenticatorTypeToUserVerificationType(String offlineAuthenticatorType) {
        int userVerificationType = -1;

        switch (offlineAuthenticatorType) {
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_VOICE:
                userVerificationType = 8;
                break;
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FACE:
                userVerificationType = 16;
                break;
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_PASSCODE:
                userVerificationType = 4;
                break;
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FINGERPRINT:
                userVerificationType = 2;
                break;
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FACE_VOICE:
                userVerificationType = 1048;
                break;
        }

        return userVerificationType;
    }

    /**
     * Only the three sba names are handled, so any other input, offline names included, yields an
     * empty string. The numbers match those used for the corresponding offline types above, so
     * "sba-face" gives "16".
     */
    public static String convertUserVerificationIntoNumericString(String sbaAuthenticatorType) {
        String userVerificationType = "";

        switch (sbaAuthenticatorType) {
            case UMAConstants.UMA_SBA_BIOMETRICS_TYPE_FACE_VOICE:
                userVerificationType = "1048";
                break;
            case UMAConstants.UMA_SBA_BIOMETRICS_TYPE_FACE:
                userVerificationType = "16";
                break;
            case UMAConstants.UMA_SBA_BIOMETRICS_TYPE_VOICE:
                userVerificationType = "8";
                break;
        }

        return userVerificationType;
    }

    /**
     * Reverses convertOfflineAuthenticatorTypeToUserVerificationType on decimal strings: "16"
     * gives "offline-face", and any other text, such as "016" or " 16", gives an empty string.
     */
    public static String convertUserVerificationTypeToOfflineAuthenticatorType(String userVerificationType) {
        String offlineAuthenticatorType = "";

        switch (userVerificationType) {
            case "8":
                offlineAuthenticatorType = UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_VOICE;
                break;
            case "16":
                offlineAuthenticatorType = UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FACE;
                break;
            case "4":
                offlineAuthenticatorType = UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_PASSCODE;
                break;
            case "2":
                offlineAuthenticatorType = UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FINGERPRINT;
                break;
            case "1048":
                offlineAuthenticatorType = UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FACE_VOICE;
                break;
        }
        return offlineAuthenticatorType;
    }

    /**
     * Accepts both offline and sba names and maps each pair onto one label. Fingerprint and
     * passcode exist only as offline names here, and unknown types such as "uaf-face" yield an
     * empty string.
     */
    public static String getBiometricsType(String offlineAuthenticatorType) {
        String biometricsType = "";
        switch (offlineAuthenticatorType) {
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FINGERPRINT:
                biometricsType = "android_fingerprint";
                break;
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_VOICE:
            case UMAConstants.UMA_SBA_BIOMETRICS_TYPE_VOICE:
                biometricsType = "voice";
                break;
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FACE:
            case UMAConstants.UMA_SBA_BIOMETRICS_TYPE_FACE:
                biometricsType = "face";
                break;
            case UMAConstants.UMA_SBA_BIOMETRICS_TYPE_FACE_VOICE:
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_FACE_VOICE:
                biometricsType = "faceandvoice";
                break;
            case UMAConstants.UMA_AUTHENTICATOR_TYPE_OFFLINE_PASSCODE:
                biometricsType = "passcode";
                break;
        }
        return biometricsType;
    }

    /**
     * The parameter is a Context and supplies both the PackageManager and the app's own package
     * name. Returns null when the context is null or the package cannot be found.
     */
    public static String getHashOfSignature(Context packageManager) {
        if (packageManager == null) {
            Log.w(logTag, "packageManager is null.");
            return null;
        }
        String hash = null;
        PackageInfo info;
        try {
            info = packageManager.getPackageManager().getPackageInfo(packageManager.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // Only the first signature is hashed, because the loop breaks after one digest. If SHA1 is
        // unavailable every iteration skips, and with no signatures the loop does not run, so hash
        // stays null in both cases.
        for (Signature signature : info.signatures) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA1");
            } catch (NoSuchAlgorithmException e) {
                continue;
            }
            md.update(signature.toByteArray());

            // The 20-byte SHA-1 digest becomes 27 Base64 characters once the single trailing '='
            // is omitted, and a fixed prefix is placed in front.
            hash = "android:apk-key-hash:" + BaseEncoding.base64().omitPadding().encode(md.digest());
            break;
        }
        return hash;
    }

    /**
     * Reports whether the optional module class is on the classpath. Class.forName also
     * initializes the class, so its static initializers run on the first successful check; the
     * method below does the same for the other module.
     */
    public static boolean isExistSDSFaceBiometricsModule() {
        try {
            Class.forName("com.zennelor.nexsign.client.biometrics.sdsface.SDSFaceBiometricsModule");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }

    }

    public static boolean isExistSensoryBiometricsModule() {
        try {
            Class.forName("com.zennelor.nexsign.client.biometrics.sensory.SensoryBiometricsModule");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }

    }
}
