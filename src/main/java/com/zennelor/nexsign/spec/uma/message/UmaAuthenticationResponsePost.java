/*
 * Carries an authentication response in the RESPONSE phase. The context id and assertion list are
 * fixed at construction, and app identity, authorization code, OTP id and pass status are filled
 * in later through setters. Shared identity fields go to UmaSendMessage, with serviceId placed
 * before deviceId and dvcBioYn. Its validate checks only contextId and assertions and does not
 * call super.validate, so the parent's fields are not checked by it.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class UmaAuthenticationResponsePost extends UmaSendMessage {

    @ApiModelProperty("${appCertHash}")
    private String appCertHash;

    @ApiModelProperty("${appId}")
    private String appId;

    /**
     * This field is only set through setAuthToken.
     */
    @ApiModelProperty("${samsungPassAuthToken}")
    private String authToken;

    @ApiModelProperty("${authorizationCode}")
    private String authorizationCode;

    @ApiModelProperty("${otp}")
    private String otpId;

    /**
     * Stays 0 unless setPassStatusCode is called.
     */
    @ApiModelProperty("${passStatusCode}")
    private int passStatusCode = 0;

    @ApiModelProperty("${contextId}")
    private final String contextId;

    /**
     * Final with no setter. The list reference passed in is the one kept.
     */
    private final List<Assertion> assertions;

    /**
     * This class's own appId and authToken fields stay null until their setters are called.
     */
    public UmaAuthenticationResponsePost(Actions action, String organization, String system, String username,
                                         String deviceId, String dvcBioYn, String contextId,
                                         List<Assertion> assertions, String serviceId) {
        super(action, Phases.RESPONSE, organization, system, username, serviceId, deviceId, dvcBioYn);
        this.contextId = contextId;
        this.assertions = assertions;
    }

    public String getAppCertHash() {
        return appCertHash;
    }

    public String getAppId() {
        return appId;
    }

    public List<Assertion> getAssertions() {
        return assertions;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getContextId() {
        return contextId;
    }

    public String getOtpId() {
        return otpId;
    }

    public int getPassStatusCode() {
        return passStatusCode;
    }

    public void setAppCertHash(String appCertHash) {
        this.appCertHash = appCertHash;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setOtpId(String otpId) {
        this.otpId = otpId;
    }

    public void setPassStatusCode(int passStatusCode) {
        this.passStatusCode = passStatusCode;
    }

    @Override
    public void validate() {
        // contextId is checked first, so if both it and assertions are null the message names
        // contextId.
        Preconditions.checkState(contextId != null, "contextId is null");
        Preconditions.checkState(assertions != null, "assertions is null");
    }
}
