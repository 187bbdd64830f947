/*
 * Outgoing registration request message. The constructor fixes the action to REGISTRATION and the
 * phase to REQUEST, passes the caller and device fields up to UmaSendMessage, and keeps the target
 * authenticators and an authorization code. Only the code can be replaced after construction.
 * validate() runs the base checks first, then checks the list.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class UmaRegistrationRequestGet extends UmaSendMessage {

  @ApiModelProperty("${targetAuthenticators}")
  private final List<String> targetAuthenticators;

  @ApiModelProperty("${authorizationCode}")
  private String authorizationCode;

  public UmaRegistrationRequestGet(String organization, String system, String username,
                                   String deviceId, String dvcBioYn, String serviceId,
                                   List<String> targetAuthenticators, String authorizationCode) {
    // serviceId goes before deviceId here to match UmaSendMessage's parameter order, which differs
    // from this constructor's own order. Swapping them would store each value in the other's field
    // without any error.
    super(Actions.REGISTRATION, Phases.REQUEST, organization, system, username, serviceId,
        deviceId, dvcBioYn);
    this.targetAuthenticators = targetAuthenticators;
    this.authorizationCode = authorizationCode;
  }

  public String getAuthorizationCode() {
    return authorizationCode;
  }

  public List<String> getTargetAuthenticators() {
    return targetAuthenticators;
  }

  public void setAuthorizationCode(String authorizationCode) {
    this.authorizationCode = authorizationCode;
  }

  @Override
  public void validate() {
    super.validate();
    // Only null is rejected; an empty list passes.
    Preconditions.checkState(targetAuthenticators != null, "targetAuthenticators is null");
  }

}
