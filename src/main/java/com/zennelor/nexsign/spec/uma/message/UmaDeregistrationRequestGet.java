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
   * @param contextId            contextId
   * @param txnId                txnId
   * @param timestamp            timestamp
   * @param homeServer           homeServer
   * @param serverConfidential   encrypted message of given server for home server
   * @param frontEndConfidential encrypted message of given device for front end
   * @param targetAuthenticators list of ids of authenticators to be deregistered
   */
  public UmaDeregistrationRequestGet(String contextId,
      String txnId, String timestamp, String homeServer,
      String serverConfidential, String frontEndConfidential,
      List<String> targetAuthenticators) {
    // The action and phase are fixed, so this type always describes the deregistration request
    // step whatever the caller supplies.
    super(Actions.DEREGISTRATION, Phases.REQUEST, contextId, txnId, timestamp, frontEndConfidential,
        homeServer, serverConfidential);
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
