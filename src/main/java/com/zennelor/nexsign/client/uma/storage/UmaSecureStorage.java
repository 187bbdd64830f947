/*
 * Wraps a common secure library SecureStorage and forwards each get, existence check, modify,
 * remove and store call to it, passing key and value byte arrays straight through and returning
 * its results unchanged.
 */
package com.zennelor.nexsign.client.uma.storage;

import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

public class UmaSecureStorage {
    private final SecureStorage secureStorage;

    public UmaSecureStorage(SecureStorage secureStorage) {
        this.secureStorage = secureStorage;
    }

    public byte[] getData(byte[] key) {
        return secureStorage.getData(key);
    }

    public boolean isExist(byte[] key) {
        return secureStorage.isExist(key);
    }

    public boolean modify(byte[] key, byte[] value) {
        return secureStorage.modify(key, value);
    }

    public boolean remove(byte[] key) {
        return secureStorage.remove(key);
    }

    public boolean store(byte[] key, byte[] value) {
        return secureStorage.store(key, value);
    }
}
