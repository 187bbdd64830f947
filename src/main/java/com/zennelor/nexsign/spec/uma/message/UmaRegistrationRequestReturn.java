/*
 * Received reply to a registration request, fixed to REGISTRATION and REQUEST. The constructor
 * sets a two-dimensional policy array and a system group; a list of Request entries is attached
 * later through setRequests. validate() adds a non-null policy check to the base context and
 * status checks, and leaves requests and systemGroup unchecked.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class UmaRegistrationRequestReturn extends UmaReceiveMessage {

  /**
   * Stays null until setRequests is called.
   */
  private List<Request> requests;

  /**
   * Labelled targetAuthenticators for Swagger. getUmaPolicy returns this same array reference, so
   * callers can change its rows.
   */
  @ApiModelProperty("${targetAuthenticators}")
  private final String[][] umaPolicy;

  @ApiModelProperty("${system}")
  private final String systemGroup;

  public UmaRegistrationRequestReturn(String contextId, int umaStatusCode,
                                      String[][] umaPolicy, String systemGroup) {
    super(Actions.REGISTRATION, Phases.REQUEST, contextId, umaStatusCode);
    this.umaPolicy = umaPolicy;
    this.systemGroup = systemGroup;
  }

  public List<Request> getRequests() {
    return requests;
  }

  public String getSystemGroup() {
    return systemGroup;
  }

  public String[][] getUmaPolicy() {
    return umaPolicy;
  }

  public void setRequests(List<Request> requests) {
    this.requests = requests;
  }

  @Override
  public void validate() {
    super.validate();
    Preconditions.checkState(umaPolicy != null, "umaPolicy is null");
  }

}
