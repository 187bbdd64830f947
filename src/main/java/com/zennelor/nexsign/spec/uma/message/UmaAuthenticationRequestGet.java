/*
 * Carries an authentication request in the REQUEST phase. It holds the target authenticator list
 * plus an optional OTP id, SSO token, and transaction data with its type. Both constructors hand
 * the shared identity fields to UmaSendMessage, and the longer one delegates to the shorter before
 * adding txData and tcType. validate runs the parent check first, then its own pairing rules.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class UmaAuthenticationRequestGet extends UmaSendMessage {
    @ApiModelProperty("${otp}")
    private String otpId;

    @ApiModelProperty("${ssoToken}")
    private String ssoToken;

    /**
     * Final and has no setter, so only the constructor can set it. A null list passed in is caught
     * only when validate runs.
     */
    @ApiModelProperty("${targetAuthenticators}")
    private final List<String> targetAuthenticators;

    @ApiModelProperty("${txData}")
    private String txData;

    @ApiModelProperty("${tcType}")
    private String tcType;

    /**
     * serviceId goes to the parent before deviceId and dvcBioYn, which differs from the order of
     * the parameters.
     */
    public UmaAuthenticationRequestGet(String organization, String system, Actions action, String username,
                                       String deviceId, String dvcBioYn, String serviceId,
                                       List<String> targetAuthenticators) {
        super(action, Phases.REQUEST, organization, system, username, serviceId, deviceId, dvcBioYn);
        this.targetAuthenticators = targetAuthenticators;
    }

    public UmaAuthenticationRequestGet(String organization, String system, Actions action, String username,
                                       String deviceId, String dvcBioYn, String serviceId,
                                       List<String> targetAuthenticators, String txData, String tcType) {
        // Chains to the shorter constructor so the parent call and the list are set the same way,
        // then adds the transaction pair.
        this(organization, system, action, username, deviceId, dvcBioYn, serviceId, targetAuthenticators);
        this.txData = txData;
        this.tcType = tcType;
    }

    public String getOtpId() {
        return otpId;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public List<String> getTargetAuthenticators() {
        return targetAuthenticators;
    }

    public String getTcType() {
        return tcType;
    }

    public String getTxData() {
        return txData;
    }

    public void setOtpId(String otpId) {
        this.otpId = otpId;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public void setTcType(String tcType) {
        this.tcType = tcType;
    }

    public void setTxData(String txData) {
        this.txData = txData;
    }

    @Override
    public void validate() {
        super.validate();
        // The list may be empty; only null is rejected.
        Preconditions.checkState(targetAuthenticators != null, "targetAuthenticators is null");
        // && binds tighter than ||, so this reads as "both null or both set". For example, txData
        // "abc" with tcType null fails, while both null or both set pass.
        Preconditions.checkState(txData == null && tcType == null || txData != null && tcType != null, "only one of txData and tcType is presented. it shoud be presented both.");
    }
}
