/*
 * Picks which authenticator launcher to build for a storage type and an authentication kind, and
 * answers device capability checks. getStorageBackend handles fingerprint providers and passes the
 * "spass" provider on to getSpassBackend, which keeps one lazily created Spass instance in a
 * shared static field. getBiometricHandler maps every other kind to a class that depends on the
 * storage type. getSpassBackend and the two fingerprint checks read
 * AuthenticatorActivity.sApplicationContext, so it must be set before they run. Unrecognised
 * storage types, providers or kinds give null.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

public final class AuthenticatorFactory {
    /**
     * Created on the first getSpassBackend call and shared by all later calls. It is assigned
     * before initialize runs, so after a failed initialize it stays non-null, and later calls skip
     * initialization and go straight to the feature check.
     */
    public static Spass spassInstance;

    /**
     * The "android" provider gets a class built here, and "spass" is passed to getSpassBackend
     * with the label that method expects. For example, KEYSTORE with "spass" becomes
     * getSpassBackend("keystore"). A null storage type or any other provider gives null.
     */
    public static AuthenticatorLauncher getStorageBackend(SecureStorageManager.StorageType storageType, String provider) {
        if (storageType == null) return null;
        if (storageType == SecureStorageManager.StorageType.WBC) {
            if (provider.equals("android")) return new FingerprintAuthenticator2();
            if (provider.equals("spass")) return getSpassBackend("WBC");
        } else if (storageType == SecureStorageManager.StorageType.KEYSTORE) {
            if (provider.equals("android")) return new BiometricPromptLauncher();
            if (provider.equals("spass")) return getSpassBackend("keystore");
        }
        return null;
    }

    /**
     * Returns null when the SDK reports the device unsupported. Otherwise isFeatureEnabled(3)
     * chooses between two pairs of classes, one class per storage label. A label other than "WBC"
     * or "keystore" gives null, and so does an IllegalStateException or IllegalArgumentException
     * raised inside the try.
     */
    public static FidoActivityLauncher getSpassBackend(final String storage) {
        if (spassInstance == null) {
            spassInstance = new Spass();
            boolean ok = true;
            try {
                spassInstance.initialize(AuthenticatorActivity.sApplicationContext);
            } catch (SsdkUnsupportedException e) {
                ok = false;
            }
            if (!ok) return null;
        }

        try {
            if (spassInstance.isFeatureEnabled(3)) {
                if (storage.equals("WBC")) return new SpassFingerprintBackend();
                if (storage.equals("keystore")) return new FingerprintUidProfile();
            } else {
                if (storage.equals("WBC")) return new NoUidFingerprintTask();
                if (storage.equals("keystore")) return new FingerprintNoUidAuth();
            }
            return null;
        } catch (IllegalStateException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A missing fingerprint service gives false, and so does a SecurityException from
     * isHardwareDetected.
     */
    public static boolean isFingerprintHardwareDetected() {
        FingerprintManager fm = (FingerprintManager) AuthenticatorActivity.sApplicationContext.getSystemService("fingerprint");
        if (fm == null) return false;
        try {
            return fm.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * For face, voice and faceandvoice, the biometrics manager class must be loadable first;
     * "facesait" skips that check. Each of the ten kind strings maps to one class under WBC and a
     * different class under KEYSTORE. An unknown kind, or a storage type that is neither of these
     * (null included), gives null. Example: ("pin", KEYSTORE) returns a
     * PincodeAuthenticatorLauncher after reset() has run on it.
     */
    public static AuthenticatorLauncher getBiometricHandler(SecureStorageManager.StorageType storageType, String bioType) {
        boolean isBioType = "face".equals(bioType) || "voice".equals(bioType) || "faceandvoice".equals(bioType);
        if (isBioType) {
            // Face and voice need the optional biometrics module
            boolean available;
            try {
                Class.forName("com.zennelor.nexsign.client.biometricsmanager.BiometricsManager");
                available = true;
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                available = false;
            }
            if (!available) return null;
        }

        AuthenticatorLauncher handler = null;
        if (storageType == SecureStorageManager.StorageType.WBC) {
            switch (bioType) {
                case "userchoice": handler = new UserChoiceAuthLauncher(); break;
                case "pin": handler = new PincodeLauncher(); break;
                case "face": handler = new FaceAuthenticatorLauncher(); break;
                case "biometricprompt": handler = new BiometricPromptHandler(); break;
                case "faceandvoice": handler = new FaceAndVoiceAuthenticator(); break;
                case "facesait": handler = new FaceSaitHandler(); break;
                case "voice": handler = new VoiceAuthenticator(); break;
                case "tisr": handler = new TisrHandler(); break;
                case "otp": handler = new ExecuteNextStepAuthenticator(); break;
                case "uvless": handler = new AuthenticatorLauncher3(); break;
                default: handler = null; break;
            }
        } else if (storageType == SecureStorageManager.StorageType.KEYSTORE) {
            switch (bioType) {
                case "userchoice": handler = new UserChoiceAuthenticatorLauncher(); break;
                case "pin": handler = new PincodeAuthenticatorLauncher(); break;
                case "face": handler = new FaceAuthenticator(); break;
                case "biometricprompt": handler = new BiometricPromptLauncher(); break;
                case "faceandvoice": handler = new FaceAndVoiceAuthLauncher(); break;
                case "facesait": handler = new SaitAuthenticator(); break;
                case "voice": handler = new VoiceAuthLauncher(); break;
                case "tisr": handler = new TisrLauncher(); break;
                case "otp": handler = new AuthenticatorLauncher2(); break;
                case "uvless": handler = new UvlessKeystoreHandler(); break;
                default: handler = null; break;
            }
        } else {
            return null;
        }

        if (handler != null) {
            handler.reset();
            return handler;
        }
        return null;
    }

    /**
     * Asks only the package manager's feature list and does not query the sensor the way
     * isFingerprintHardwareDetected does.
     */
    public static boolean hasFingerprintFeature() {
        PackageManager pm = AuthenticatorActivity.sApplicationContext.getPackageManager();
        return pm.hasSystemFeature("android.hardware.fingerprint");
    }

    /**
     * Checks by name whether the keystore key generation spec class can be loaded, so the class is
     * never referenced directly.
     */
    public static boolean isKeyGenSpecAvailable() {
        try {
            Class.forName("android.security.keystore.KeyGenParameterSpec");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
