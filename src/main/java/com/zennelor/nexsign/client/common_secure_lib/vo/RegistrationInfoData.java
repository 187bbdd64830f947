/*
 * Holds one registration's key ID, public key and registration and signing counters as fields set
 * once in the constructor.
 */
package com.zennelor.nexsign.client.common_secure_lib.vo;

public class RegistrationInfoData {
    public final byte[] keyId;
    public final byte[] uAuthPubKey;
    public final int regCounter;
    public final int signCounter;

    /**
     * The third argument is the sign counter and the fourth the reg counter, the reverse of the
     * field order. The arrays are stored as given, not copied.
     */
    public RegistrationInfoData(byte[] keyId, byte[] uAuthPubKey, int signCounter, int regCounter) {
        this.keyId = keyId;
        this.uAuthPubKey = uAuthPubKey;
        this.regCounter = regCounter;
        this.signCounter = signCounter;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public int getRegCounter() {
        return regCounter;
    }

    public int getSignCounter() {
        return signCounter;
    }

    public byte[] getuAuthPubKey() {
        return uAuthPubKey;
    }
}
