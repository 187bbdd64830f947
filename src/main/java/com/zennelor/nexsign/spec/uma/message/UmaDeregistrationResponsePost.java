package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

/**
 * Initiates sending a response message specifying the protection policies for the specified
 * Authenticators (as in the corresponding <code>request</code> starting the Authenticator
 * De-Registration phase.)
 */
public class UmaDeregistrationResponsePost extends UmaSendMessage {
  @ApiModelProperty("${appCertHash}")
  private String appCertHash;

  @ApiModelProperty("${appId}")
  private String appId;

  @ApiModelProperty("${samsungPassAuthToken}")
  private String authToken;

  @ApiModelProperty("${contextId}")
  private final String contextId;

  /**
   * The assertion is stored as given and never checked, so it may be null.
   */
  private final Assertion assertion;

  /**
   * Constructor.
   *
   * @param organization organization
   * @param system       system
   * @param username     username
   * @param deviceId     deviceId
   * @param dvcBioYn     dvcBioYn
   * @param serviceId    serviceId
   */
  public UmaDeregistrationResponsePost(String organization, String system,
      String username, String deviceId, String dvcBioYn, String serviceId,
      String contextId, Assertion assertion) {
    // Note the argument order: serviceId is passed before deviceId and dvcBioYn, which differs
    // from the order of this constructor's own parameters.
    super(Actions.DEREGISTRATION, Phases.RESPONSE, organization, system, username, serviceId,
        deviceId, dvcBioYn);
    this.contextId = contextId;
    this.assertion = assertion;
  }

  public String getAppId() {
    return appId;
  }

  public Assertion getAssertion() {
    return assertion;
  }

  public String getContextId() {
    return contextId;
  }

  public String getAppCertHash() {
    return appCertHash;
  }

  public String getAuthToken() {
    return authToken;
  }

  public void setAppCertHash(String appCertHash) {
    this.appCertHash = appCertHash;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  /**
   * set session token.
   */
  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

}
