/*
 * Immutable view of one template row. findTemplate fills it by column position, and its fields are
 * public and final. The three getters return the lock-out values already exposed as fields.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

/**
 * One row of TMPLT_INFO: a template, the app and key it belongs to, and its lock-out state.
 */
public class TemplateInfo {
    public final String tmpltId;
    public final String appId;
    public final String keyId;
    public final String userName;
    public final int userVerification;
    public final long lockOutTimeStamp;
    public final int maxRetryCount;
    public final int currentRetryCount;
    /**
     * True only when the stored locked text was "Y".
     */
    public final boolean locked;

    public TemplateInfo(String tmpltId, String appId, String keyId, String userName, int userVerification,
                        long lockOutTimeStamp, int maxRetryCount, int currentRetryCount, boolean locked) {
        this.tmpltId = tmpltId;
        this.appId = appId;
        this.keyId = keyId;
        this.userName = userName;
        this.userVerification = userVerification;
        this.lockOutTimeStamp = lockOutTimeStamp;
        this.maxRetryCount = maxRetryCount;
        this.currentRetryCount = currentRetryCount;
        this.locked = locked;
    }

    public long getLockOutTimeStamp() {
        return lockOutTimeStamp;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getCurrentRetryCount() {
        return currentRetryCount;
    }
}
