/*
 * Keeps key data in local white-box (WBC) secure storage for apps that work without a
 * server-issued key ID. Each store, read and remove call opens a fresh WBC storage and uses the
 * tag name's bytes as the entry key. isOperateForNoKeyId reads the app manifest to tell callers
 * whether this mode is switched on.
 */
package com.zennelor.nexsign.client.common_secure_lib.us;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;

/**
 * This class is to save key information at local if there is no server's key ID.
 */
public class LocalDataManagerForNoKeyId {
    /**
     * Private so the class is used only through its static methods.
     */
    private LocalDataManagerForNoKeyId() {
    }

    /**
     * Looks up the entry whose key is the tag name's bytes in the platform default charset, so
     * store, get and remove must use the same tag string.
     */
    public static byte[] getDataForNoKeyId(Context context, String tagName) {
        return SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC).getData(tagName.getBytes());
    }

    /**
     * On only when the app's manifest meta-data holds the boolean nexsign.SUPPORT.NO_KEY_ID set to
     * true.
     */
    public static boolean isOperateForNoKeyId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false when the key is absent, and a missing meta-data
            // bundle also yields false.
            return info.metaData != null && info.metaData.getBoolean("nexsign.SUPPORT.NO_KEY_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the storage's own success flag for deleting the tagged entry.
     */
    public static boolean removeDataForNoKeyId(Context context, String tagName) {
        return SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC).remove(tagName.getBytes());
    }

    public static boolean storeDataForNoKeyId(Context context, String tagName, byte[] data) {
        return SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC).store(tagName.getBytes(), data);
    }
}
