// Stand-in for the Samsung Pass SDK's AuthenticateArgs (com.samsung.android.authfw.pass.common.args),
// which no registry here serves: what an app asks Samsung Pass to bind, authenticate or unbind.
package com.samsung.android.authfw.pass.common.args;

public final class AuthenticateArgs {
    private final String appId;
    private final String appVersion;
    private final String accountId;
    private final String deviceId;
    private final String bizCode;
    private final String authType;
    private final String additionalData;

    private AuthenticateArgs(Builder builder) {
        appId = builder.appId;
        appVersion = builder.appVersion;
        accountId = builder.accountId;
        deviceId = builder.deviceId;
        bizCode = builder.bizCode;
        authType = builder.authType;
        additionalData = builder.additionalData;
    }

    public static Builder newBuilder(String appId, String appVersion, String accountId, String deviceId,
            String bizCode, String authType) {
        return new Builder(appId, appVersion, accountId, deviceId, bizCode, authType);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBizCode() {
        return bizCode;
    }

    public String getAuthType() {
        return authType;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public static final class Builder {
        private final String appId;
        private final String appVersion;
        private final String accountId;
        private final String deviceId;
        private final String bizCode;
        private final String authType;
        private String additionalData;

        private Builder(String appId, String appVersion, String accountId, String deviceId, String bizCode,
                String authType) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.accountId = accountId;
            this.deviceId = deviceId;
            this.bizCode = bizCode;
            this.authType = authType;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        public AuthenticateArgs build() {
            return new AuthenticateArgs(this);
        }
    }
}
