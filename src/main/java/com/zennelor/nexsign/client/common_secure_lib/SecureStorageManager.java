/*
 * Picks a SecureStorage implementation for each StorageType and records, in private
 * SharedPreferences, the type FIDO data was set up with, so a later run reopens the same kind of
 * storage. The static type field is a process-wide cache. getLastInitedFIDOStorageType and
 * initFIDOStorageType write it, and getType reads it without touching preferences, so getType
 * answers WBC until one of those has run in this process. The OTP and shared-template factories
 * build white-box storages whose second constructor argument is the armor key.
 */
package com.zennelor.nexsign.client.common_secure_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zennelor.nexsign.client.common_secure_lib.storage.KeystoreSecurityMgr;
import com.zennelor.nexsign.client.common_secure_lib.storage.SeSecurityMgr;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.storage.WBCSecurityMgr;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Makes the secure storage of each type, and keeps the type FIDO data is stored in across runs.
 */
public class SecureStorageManager {
    /**
     * Stored by name() and read back with valueOf, so renaming or removing a constant makes an
     * existing stored value throw IllegalArgumentException on read.
     */
    public enum StorageType {
        WBC,
        TEE,
        SE,
        KEYSTORE,
        SERVER_BASED_AUTHENTICATION_WBC
    }

    private static final String PREFERENCES = "nexsign_secure_storage";
    private static final String KEY_FIDO_STORAGE_TYPE = "fidoStorageType";

    private static StorageType type;

    /**
     * The storage of the last initialised FIDO storage type; WBC before any is initialised.
     */
    public static SecureStorage newSecureStorage(Context context) {
        StorageType lastType = getLastInitedFIDOStorageType(context);
        // The lookup also refreshes the cached type that getType returns.
        return newSecureStorage(context, lastType == null ? StorageType.WBC : lastType);
    }

    /**
     * This device has no TEE: TEE gives the white-box storage, which reports TEE_NOT_SUPPORTED.
     */
    public static SecureStorage newSecureStorage(Context context, StorageType storageType) {
        // TEE, WBC and SERVER_BASED_AUTHENTICATION_WBC all reach default. KEYSTORE and WBC build a
        // new object on each call, so a folder set with setFilePath on one KEYSTORE storage is not
        // seen by the next one.
        switch (storageType) {
            case SE:
                return SeSecurityMgr.getInstance(context);
            case KEYSTORE:
                return new KeystoreSecurityMgr(context);
            default:
                return new WBCSecurityMgr(context);
        }
    }

    /**
     * The armor key is the device's ANDROID_ID followed by "OTP".
     */
    public static SecureStorage newWBCSecureStorageForOtp(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A storage opened with a different armor key does not read back these entries, so they
        // stay tied to this ANDROID_ID value.
        return new WBCSecurityMgr(context, (androidId + "OTP").getBytes());
    }

    public static SecureStorage newWBCSecureStorageForSharedTemplate(Context context, byte[] userId) {
        return new WBCSecurityMgr(context, userId);
    }

    /**
     * Null until a FIDO storage type has been initialised on this device.
     */
    public static StorageType getLastInitedFIDOStorageType(Context context) {
        String name = preferences(context).getString(KEY_FIDO_STORAGE_TYPE, null);
        type = name == null ? null : StorageType.valueOf(name);
        return type;
    }

    public static StorageType getType() {
        return type == null ? StorageType.WBC : type;
    }

    public static boolean initFIDOStorageType(Context context, StorageType storageType) {
        // Unsupported types are refused before anything is written: TEE always, since
        // isStorageTypeSupported has no case for it, and SE whenever selectApplet fails.
        if (!isStorageTypeSupported(context, storageType)) {
            return false;
        }
        type = storageType;
        // commit writes synchronously and reports whether the write succeeded, and this method
        // returns that result.
        return preferences(context).edit().putString(KEY_FIDO_STORAGE_TYPE, storageType.name()).commit();
    }

    public static boolean isStorageTypeSupported(Context context, StorageType storageType) {
        switch (storageType) {
            case WBC:
            case SERVER_BASED_AUTHENTICATION_WBC:
                return true;
            case SE:
                return SeSecurityMgr.getInstance(context).selectApplet();
            case KEYSTORE:
                try {
                    // Only checks that the Android Keystore provider exists; no key is created.
                    KeyStore.getInstance("AndroidKeyStore");
                    return true;
                } catch (KeyStoreException e) {
                    return false;
                }
            default:
                return false;
        }
    }

    public static boolean isStorageTypeForSharedDevice(Context context) {
        // Reads preferences on each call, so it also refreshes the cached type.
        return getLastInitedFIDOStorageType(context) == StorageType.SERVER_BASED_AUTHENTICATION_WBC;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
