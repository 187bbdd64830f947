package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Request-phase message sent to ask for authentication. The target authenticator list is fixed at
 * construction.
 */
public class UmaAuthenticationRequestGet extends UmaSendMessage {
    @ApiModelProperty("${otp}")
    private String otpId;

    @ApiModelProperty("${ssoToken}")
    private String ssoToken;

    @ApiModelProperty("${targetAuthenticators}")
    private final List<String> targetAuthenticators;

    @ApiModelProperty("${txData}")
    private String txData;

    @ApiModelProperty("${tcType}")
    private String tcType;

    /**
     * The key and face arguments go to the parent in the order keyId, then serverChallenge, then
     * faceId, which differs from the order of the parameters.
     */
    public UmaAuthenticationRequestGet(String transId, String authToken, Actions action, String keyId,
                                       String faceId, String userId, String serverChallenge,
                                       List<String> targetAuthenticators) {
        super(action, Phases.REQUEST, transId, authToken, keyId, serverChallenge, faceId, userId);
        this.targetAuthenticators = targetAuthenticators;
    }

    /**
     * Used for transaction confirmation. txData and tcType must be given together, or validate
     * fails.
     */
    public UmaAuthenticationRequestGet(String transId, String authToken, Actions action, String appId,
                                       String deviceId, String userId, String serverChallenge,
                                       List<String> targetAuthenticators, String txData, String tcType) {
        // appId and deviceId fill the keyId and faceId slots of the other constructor.
        this(transId, authToken, action, appId, deviceId, userId, serverChallenge, targetAuthenticators);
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
        Preconditions.checkState(targetAuthenticators != null, "targetAuthenticators is null");
        // Both txData and tcType must be null, or both must be set. Setting only one throws
        // IllegalStateException.
        Preconditions.checkState(txData == null && tcType == null || txData != null && tcType != null, "only one of txData and tcType is presented. it shoud be presented both.");
    }
}
