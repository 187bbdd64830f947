/*
 * Holds the OTP extension settings as plain fields with hand-written accessors, serialized through
 * JsonHelper along with the inherited protocol version.
 */
package com.zennelor.nexsign.spec.uma.message.extension;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zennelor.nexsign.util.JsonHelper;

/**
 * Only null fields are left out, and only the three string fields can be null. The boolean, long
 * and int fields are primitives, so they are written even when unset: otpDigits appears as 0 and
 * offlineOtpEnabled as false.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UmaExtOtp extends UmaExtensionMessage {
    private boolean offlineOtpEnabled;
    private long otpClientRegTime;
    private int otpDigits;
    private String otpFormat;
    private String otpRegAssertion;
    private String otpSeed;
    private int otpTimeout;

    public long getOtpClientRegTime() {
        return otpClientRegTime;
    }

    public int getOtpDigits() {
        return otpDigits;
    }

    public String getOtpFormat() {
        return otpFormat;
    }

    public String getOtpRegAssertion() {
        return otpRegAssertion;
    }

    public String getOtpSeed() {
        return otpSeed;
    }

    public int getOtpTimeout() {
        return otpTimeout;
    }

    public boolean isOfflineOtpEnabled() {
        return offlineOtpEnabled;
    }

    public void setOfflineOtpEnabled(boolean offlineOtpEnabled) {
        this.offlineOtpEnabled = offlineOtpEnabled;
    }

    public void setOtpClientRegTime(long otpClientRegTime) {
        this.otpClientRegTime = otpClientRegTime;
    }

    public void setOtpDigits(int otpDigits) {
        this.otpDigits = otpDigits;
    }

    public void setOtpFormat(String otpFormat) {
        this.otpFormat = otpFormat;
    }

    public void setOtpRegAssertion(String otpRegAssertion) {
        this.otpRegAssertion = otpRegAssertion;
    }

    public void setOtpSeed(String otpSeed) {
        this.otpSeed = otpSeed;
    }

    public void setOtpTimeout(int otpTimeout) {
        this.otpTimeout = otpTimeout;
    }

    /**
     * Left empty, so the base class's fromJson only parses this type and never rejects it,
     * whatever the digits, timeout or seed.
     */
    @Override
    public void validate() {
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
