/*
 * Carries one offline log entry of eight strings that is meant for upload to a server. Instances
 * come only from the nested Builder: newBuilder returns an empty builder, each setter fills a
 * field and returns the same builder for chaining, and build copies the current values into a new
 * immutable object. The class is Serializable so that lists of entries can be turned into bytes.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.offline.dto;

import java.io.Serializable;

/**
 * <pre>
 *   API 사용 규격
 *      Offline 인증 서버에 업로드 가능한 로거 내용
 * </pre>
 */
public final class OfflineLoggerData implements Serializable {
    private final String app;
    private final String clientId;
    private final String serviceId;
    private final String targetAuthenticator;
    private final String tenant;
    private final String timeStamp;
    private final String transactionIdHash;
    private final String userId;

    /**
     * Copies every builder field at the moment build is called. Any field that was never set stays
     * null, and later setter calls on the same builder leave objects already built unchanged.
     */
    private OfflineLoggerData(Builder offlineLoggerBuilder) {
        this.userId               = offlineLoggerBuilder.userId;
        this.timeStamp            = offlineLoggerBuilder.timeStamp;
        this.tenant               = offlineLoggerBuilder.tenant;
        this.app                  = offlineLoggerBuilder.app;
        this.serviceId            = offlineLoggerBuilder.serviceId;
        this.targetAuthenticator  = offlineLoggerBuilder.targetAuthenticator;
        this.clientId             = offlineLoggerBuilder.clientId;
        this.transactionIdHash    = offlineLoggerBuilder.transactionIdHash;
    }

    /*===========================================================*/
    /*====================== 호출단에서 접근 메소드 ==================*/
    /*===========================================================*/

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getApp() {
        return this.app;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTargetAuthenticator() {
        return targetAuthenticator;
    }

    public String getTenant() {
        return tenant;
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

    /**
     * A builder is mutable and can produce several objects. Each object takes whatever values are
     * set when build runs, so a field set for one entry carries over to the next one unless it is
     * overwritten.
     */
    public static final class Builder {
        private String app;
        private String clientId;
        private String serviceId;
        private String targetAuthenticator;
        private String tenant;
        private String timeStamp;
        private String transactionIdHash;
        private String userId;

        /**
         * No check is performed, so an entry whose fields are all null is accepted.
         */
        public OfflineLoggerData build() {
            return new OfflineLoggerData(this);
        }

        public Builder setApp(String app) {
            this.app = app;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setTargetAuthenticator(String targetAuthenticator) {
            this.targetAuthenticator = targetAuthenticator;
            return this;
        }

        public Builder setTenant(String tenant) {
            this.tenant = tenant;
            return this;
        }

        public Builder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder setTransactionIdHash(String transactionIdHash) {
            this.transactionIdHash = transactionIdHash;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
