package com.zennelor.nexsign.client.common_secure_lib.storage;

import android.content.Context;

import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;

/**
 * A byte[]-keyed secure key-value store with EC key pairs kept under a key name.
 * Key and signature formats: alg 2 is raw (X9.62 point, r|s), alg 3 is DER.
 */
public interface SecureStorage {
    /**
     * Passed to provisioning to report its outcome.
     */
    interface CommonInterface {
        void onFinish(boolean result);
    }

    boolean store(byte[] key, byte[] data);

    /**
     * Null when the key has no entry or it could not be read.
     */
    byte[] getData(byte[] key);

    boolean modify(byte[] key, byte[] data);

    boolean remove(byte[] key);

    boolean isExist(byte[] key);

    boolean setFilePath(String filePath);

    void setMainContext(Context context);

    /**
     * Returns the public key, or null on failure.
     */
    byte[] generateKeyPair(byte[] keyName, int alg);

    byte[] signData(byte[] keyName, byte[] data, int alg);

    boolean verifyData(byte[] keyName, byte[] data, byte[] sig, int alg, byte[] keyHandle);

    boolean isKeyExist(byte[] keyName);

    boolean removeKey(byte[] keyName);

    boolean provisioning(CommonInterface appManager);

    DeviceStatusType getDeviceStatus(Context context);

    boolean checkRooting();
}
