/*
 * Server-side result for the deregistration response phase. It holds the context id and status
 * code passed to UmaReceiveMessage, and an optional list of nested requests.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

/**
 * Home Server Message.
 */
public class UmaDeregistrationResponseResult extends UmaReceiveMessage {

  /**
   * The constructor leaves this null, and unlike the request-phase return type, this class adds no
   * validate check for it.
   */
  private List<Request> nestedRequests;

  /**
   * Constructor.
   *
   * @param contextId contextId
   * @param umaStatusCode umaStatusCode
   */
  public UmaDeregistrationResponseResult(String contextId, int umaStatusCode) {
    super(Actions.DEREGISTRATION, Phases.RESPONSE, contextId, umaStatusCode);
  }


  public List<Request> getNestedRequests() {
    return nestedRequests;
  }

  public void setNestedRequests(
      List<Request> nestedRequests) {
    this.nestedRequests = nestedRequests;
  }

}
