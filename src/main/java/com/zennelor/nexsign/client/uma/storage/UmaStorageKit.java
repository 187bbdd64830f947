/*
 * Maps the UMA storage type enum onto the common secure library's storage types, then delegates
 * support checks, initialization and storage creation to SecureStorageManager, wrapping any
 * created storage in UmaSecureStorage. Each public method converts the type first through the same
 * private switch, so all callers share one mapping.
 */
package com.zennelor.nexsign.client.uma.storage;

import android.content.Context;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper class to allow creating secure storage.
 */
public class UmaStorageKit {
    private static final String TAG = "UmaStorageKit";

    public enum UmaStorageType {
        WBC,
        /**
         * Platform TEE
         */
        @Deprecated
        TEE,

        SE,

        KEYSTORE,

        SERVER_BASED_AUTHENTICATION_WBC
    }

    /**
     * Maps a UMA storage type to the secure library storage type; unmapped types fall back to WBC.
     */
    private static SecureStorageManager.StorageType convertStorageTypeUmaToUaf(UmaStorageType dstStorage) {
        SecureStorageManager.StorageType srcStorage= SecureStorageManager.StorageType.WBC;
        // Switching on a null type throws NullPointerException; WBC has no case of its own and
        // reaches its result through the initial value.
        switch (dstStorage) {
            case TEE:
                srcStorage = SecureStorageManager.StorageType.TEE;
                break;
            case SE:
                srcStorage = SecureStorageManager.StorageType.SE;
                break;
            case KEYSTORE:
                srcStorage = SecureStorageManager.StorageType.KEYSTORE;
                break;
            case SERVER_BASED_AUTHENTICATION_WBC:
                srcStorage = SecureStorageManager.StorageType.SERVER_BASED_AUTHENTICATION_WBC;
                break;
            default:
                break;
        }
        return srcStorage;
    }

    /**
     * Returns a raw List of those candidates the manager reports as supported, in the order WBC,
     * SE, TEE, KEYSTORE; SERVER_BASED_AUTHENTICATION_WBC is never checked, so it never appears in
     * the result.
     */
    public static List getSupportedStorageType(Context context) {

        List<UmaStorageType> list = new ArrayList<>();
        UmaStorageType[] types = {UmaStorageType.WBC, UmaStorageType.SE, UmaStorageType.TEE, UmaStorageType.KEYSTORE};

        for (UmaStorageType type : types) {
            if(isStorageTypeSupported(context, type)) {
                list.add(type);
            }
        }

        return list;
    }

    public static boolean initializeStorage(Context context, UmaStorageType dstStorage) {
        return SecureStorageManager.initFIDOStorageType(context, convertStorageTypeUmaToUaf(dstStorage));
    }

    public static boolean isStorageTypeSupported(Context context, UmaStorageType toCheckStorageType) {
        return SecureStorageManager.isStorageTypeSupported(context, convertStorageTypeUmaToUaf(toCheckStorageType));
    }

    public static UmaSecureStorage newSecureStorage(Context context, UmaStorageType storageType) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context, convertStorageTypeUmaToUaf(storageType));
        // A null from the manager is passed on as null rather than wrapped, so callers must check
        // the result before use.
        if (secureStorage == null) {
            return null;
        }
        return new UmaSecureStorage(secureStorage);
    }
}
