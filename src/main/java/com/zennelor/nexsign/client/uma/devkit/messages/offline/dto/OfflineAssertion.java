/*
 * Holds the eight string fields of one offline authentication result. They are fixed at
 * construction and read back only through getters, and no value is checked or converted.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.offline.dto;

/**
 * <pre>
 *   API 사용 규격
 *      Offline 인증 결과로 사용
 * </pre>
 */
public final class OfflineAssertion {
    private final String deviceId;
    private final String keyProtection;
    /**
     * signCount is kept as a String, so any numeric comparison has to parse it first.
     */
    private final String signCount;
    private final String signature;
    private final String targetAuthenticator;
    private final String timeStamp;
    private final String transactionIdHash;
    private final String userId;

    /**
     * Parameters arrive in the order timeStamp, signCount, signature, deviceId, transactionIdHash,
     * userId, targetAuthenticator, keyProtection, which differs from the field order. All eight
     * are Strings, so a swapped argument compiles and is stored silently, and nulls are kept as
     * given.
     */
    public OfflineAssertion(String timeStamp, String signCount, String signature, String deviceId,
                     String transactionIdHash, String userId, String targetAuthenticator, String keyProtection) {
        this.timeStamp = timeStamp;
        this.signCount = signCount;
        this.signature = signature;
        this.deviceId = deviceId;
        this.transactionIdHash = transactionIdHash;
        this.userId = userId;
        this.targetAuthenticator = targetAuthenticator;
        this.keyProtection = keyProtection;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKeyProtection() {
        return keyProtection;
    }

    public String getSignCount() {
        return signCount;
    }

    public String getSignature() {
        return signature;
    }

    public String getTargetAuthenticator() {
        return targetAuthenticator;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTransactionIdHash() {
        return transactionIdHash;
    }

    public String getUserId() {
        return userId;
    }
}
