package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * FrontEnd Node Message.
 */
public class UmaDeregistrationRequestGet extends UmaSendMessage {

  @ApiModelProperty("${targetAuthenticators}")
  private final List<String> targetAuthenticators;

  /**
   * Constructor.
   *
   * @param organization         organization
   * @param system               system
   * @param username             username
   * @param deviceId             deviceId
   * @param dvcBioYn             dvcBioYn
   * @param serviceId            serviceId
   * @param targetAuthenticators list of ids of authenticators to be deregistered
   */
  public UmaDeregistrationRequestGet(String organization,
      String system, String username, String deviceId,
      String dvcBioYn, String serviceId,
      List<String> targetAuthenticators) {
    // The action and phase are fixed, so this type always describes the deregistration request
    // step whatever the caller supplies.
    super(Actions.DEREGISTRATION, Phases.REQUEST, organization, system, username, serviceId,
        deviceId, dvcBioYn);
    this.targetAuthenticators = targetAuthenticators;
  }

  public List<String> getTargetAuthenticators() {
    return targetAuthenticators;
  }

  @Override
  public void validate() {
    super.validate();
    // Only null is rejected. An empty list passes validation as a request naming no
    // authenticators.
    Preconditions.checkState(targetAuthenticators != null, "targetAuthenticator is null");
  }

}
