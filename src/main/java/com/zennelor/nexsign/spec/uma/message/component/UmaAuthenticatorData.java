/*
 * Describes one authenticator by its aaid and a user-verification code, plus a policy name and a
 * registered flag that stay mutable after construction. fromJson parses through JsonHelper and
 * then validates. The two mutable fields are set later through their setters, and validate does
 * not check them.
 */
package com.zennelor.nexsign.spec.uma.message.component;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.Message;
import com.zennelor.nexsign.util.JsonHelper;

import io.swagger.annotations.ApiModelProperty;

public class UmaAuthenticatorData implements Message {
    @ApiModelProperty("${aaid}")
    private final String aaid;
    @ApiModelProperty("${userVerification}")
    private final int userVerification;

    @ApiModelProperty("${policyName}")
    private String policyName;
    /**
     * Stays false until setRegistered is called.
     */
    @ApiModelProperty("${registered}")
    private boolean registered;

    public UmaAuthenticatorData(String aaid, int userVerification) {
        this.aaid = aaid;
        this.userVerification = userVerification;
    }

    public static UmaAuthenticatorData fromJson(String json) {
        UmaAuthenticatorData data = JsonHelper.fromJson(json, UmaAuthenticatorData.class);
        data.validate();
        return data;
    }

    public String getAaid() {
        return aaid;
    }

    public String getPolicyName() {
        return policyName;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkState(aaid != null, "aaid is null");
        // Zero is the only rejected code, so any other int passes, negative ones included. The
        // aaid check above covers null only, so an empty aaid is accepted.
        Preconditions.checkState(userVerification != 0, "userVerification is invalid");
    }
}
