/*
 * Holds the REQUEST-phase reply to an authentication action. The transaction id and code go to
 * UmaReceiveMessage, and the policy array and system group are fixed at construction. An
 * authorization code and nested requests can be set afterwards. validate runs the parent check and
 * then requires the policy.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class UmaAuthenticationRequestReturn extends UmaReceiveMessage {

    @ApiModelProperty("${authorizationCode}")
    private String authorizationCode;

    /**
     * Stays null until setRequests is called. Note that the setter's name does not match this
     * field.
     */
    private List<Request> nestedRequests;

    @ApiModelProperty("${targetAuthenticators}")
    private final String[][] umaPolicy;

    @ApiModelProperty("${system}")
    private final String systemGroup;

    public UmaAuthenticationRequestReturn(Actions action, String transId, int code,
                                          String[][] umaPolicy, String systemGroup) {
        super(action, Phases.REQUEST, transId, code);
        this.umaPolicy = umaPolicy;
        this.systemGroup = systemGroup;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public List<Request> getNestedRequests() {
        return nestedRequests;
    }

    public String getSystemGroup() {
        return systemGroup;
    }

    public String[][] getUmaPolicy() {
        return umaPolicy;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setRequests(List<Request> requests) {
        this.nestedRequests = requests;
    }

    @Override
    public void validate() {
        super.validate();
        Preconditions.checkState(umaPolicy != null, "umaPolicy is null");
    }
}
