/*
 * Holds the RESPONSE-phase result of an authentication action. The transaction id and code go to
 * UmaReceiveMessage, and the SSO token map is fixed at construction. An OTP value, a next policy
 * array and next requests may be added afterwards. It has no validate override of its own.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

public class UmaAuthenticationResponseResult extends UmaReceiveMessage {

    /**
     * Null until setNextPolicy is called. It uses the same property text as the policy field in
     * the request reply.
     */
    @ApiModelProperty("${targetAuthenticators}")
    private String[][] nextPolicy;

    private List<Request> nextRequests;

    @ApiModelProperty("${ssoToken}")
    private final Map<String, String> ssoToken;

    @ApiModelProperty("${otp}")
    private String otp;

    public UmaAuthenticationResponseResult(Actions action, String transId, int code,
                                           Map<String, String> ssoToken) {
        super(action, Phases.RESPONSE, transId, code);
        this.ssoToken = ssoToken;
    }

    public UmaAuthenticationResponseResult(Actions action, String transId, int code,
                                           Map<String, String> ssoToken, String otpId) {
        // Delegates so the parent call and the token map are set in one place, then stores the
        // OTP.
        this(action, transId, code, ssoToken);
        // The parameter is named otpId but is stored in otp, which getOtp reads back.
        this.otp = otpId;
    }

    public String[][] getNextPolicy() {
        return nextPolicy;
    }

    public List<Request> getNextRequests() {
        return nextRequests;
    }

    public String getOtp() {
        return otp;
    }

    public Map<String, String> getSsoToken() {
        return ssoToken;
    }

    public void setNextPolicy(String[][] nextPolicy) {
        this.nextPolicy = nextPolicy;
    }

    public void setNextRequests(List<Request> nextRequests) {
        this.nextRequests = nextRequests;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
