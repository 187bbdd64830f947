/*
 * Server-side reply to a deregistration request. It records a context id and status code through
 * UmaReceiveMessage, plus a system group, a flag for skipping authentication and a list of nested
 * requests that callers attach after construction.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Home Server Message.
 */
public class UmaDeregistrationRequestReturn extends UmaReceiveMessage {

  /**
   * Neither constructor sets this field, so setNestedRequests must run before validate or
   * validation fails.
   */
  private List<Request> nestedRequests;
  @ApiModelProperty("${system}")
  private final String systemGroup;
  @ApiModelProperty("${noAuthentication}")
  private boolean noAuthentication;

  /**
   * Constructor.
   *
   * @param contextId   contextId
   * @param umaStatusCode umaStatusCode
   * @param systemGroup system group
   */
  public UmaDeregistrationRequestReturn(String contextId, int umaStatusCode, String systemGroup) {
    // This three-argument form fixes noAuthentication at false, while the four-argument
    // constructor below takes it explicitly.
    super(Actions.DEREGISTRATION, Phases.REQUEST, contextId, umaStatusCode);
    this.systemGroup = systemGroup;
    this.noAuthentication = false;
  }

  public UmaDeregistrationRequestReturn(String contextId, int umaStatusCode, String systemGroup,
      boolean noAuthentication) {
    super(Actions.DEREGISTRATION, Phases.REQUEST, contextId, umaStatusCode);
    this.systemGroup = systemGroup;
    this.noAuthentication = noAuthentication;
  }

  public List<Request> getNestedRequests() {
    return nestedRequests;
  }

  public String getSystemGroup() {
    return systemGroup;
  }

  public boolean isNoAuthentication() {
    return noAuthentication;
  }

  public void setNestedRequests(List<Request> nestedRequests) {
    this.nestedRequests = nestedRequests;
  }

  public void setNoAuthentication(boolean noAuthentication) {
    this.noAuthentication = noAuthentication;
  }

  @Override
  public void validate() {
    super.validate();
    // Runs after the superclass checks. A null list throws IllegalStateException, while an empty
    // list passes.
    Preconditions.checkState(nestedRequests != null, "nestedRequests is null");
  }


}
