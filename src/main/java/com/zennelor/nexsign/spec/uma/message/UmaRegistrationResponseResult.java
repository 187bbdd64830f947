/*
 * Received result of a registration response, fixed to REGISTRATION and RESPONSE; the constructor
 * takes only the context id and status code. A next policy array, a list of next Request entries
 * and an SSO token map are attached afterwards. It keeps the base validate(), so none of these
 * extras is checked.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

public class UmaRegistrationResponseResult extends UmaReceiveMessage {

  /**
   * Both stay null until their setters run.
   */
  private String[][] nextPolicy;
  private List<Request> nextRequests;

  @ApiModelProperty("${ssoToken}")
  private Map<String, String> ssoToken;

  public UmaRegistrationResponseResult(String contextId, int umaStatusCode) {
    super(Actions.REGISTRATION, Phases.RESPONSE, contextId, umaStatusCode);
  }

  public String[][] getNextPolicy() {
    return nextPolicy;
  }

  public List<Request> getNextRequests() {
    return nextRequests;
  }

  public Map<String, String> getSsoToken() {
    return ssoToken;
  }

  /**
   * Returning this allows chaining, as in new UmaRegistrationResponseResult(id,
   * code).setNextPolicy(p).setNextRequests(r); setSsoToken returns nothing and cannot be chained
   * this way.
   */
  public UmaRegistrationResponseResult setNextPolicy(String[][] nextPolicy) {
    this.nextPolicy = nextPolicy;
    return this;
  }

  public UmaRegistrationResponseResult setNextRequests(List<Request> nextRequests) {
    this.nextRequests = nextRequests;
    return this;
  }

  public void setSsoToken(Map<String, String> ssoToken) {
    this.ssoToken = ssoToken;
  }

}
