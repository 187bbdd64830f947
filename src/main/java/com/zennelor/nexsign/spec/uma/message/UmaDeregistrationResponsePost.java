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

  /**
   * This field hides whatever contextId the superclass holds. getContextId() returns the
   * constructor's id argument, not its contextId argument, and the two may differ.
   */
  @ApiModelProperty("${contextId}")
  private final String contextId;

  /**
   * The assertion is stored as given and never checked, so it may be null.
   */
  private final Assertion assertion;

  /**
   * Constructor.
   *
   * @param contextId            contextId
   * @param txnId                transaction ID
   * @param timestamp            timestamp
   * @param homeServer           homeServer
   * @param serverConfidential   encrypted message of given server for home server
   * @param frontEndConfidential encrypted message of given device for front end
   */
  public UmaDeregistrationResponsePost(String contextId, String txnId,
      String timestamp, String homeServer, String serverConfidential, String frontEndConfidential,
      String id, Assertion assertion) {
    // Note the argument order: frontEndConfidential is passed before homeServer and
    // serverConfidential, which differs from the order of this constructor's own parameters.
    super(Actions.DEREGISTRATION, Phases.RESPONSE, contextId, txnId, timestamp, frontEndConfidential,
        homeServer, serverConfidential);
    // The id parameter, not contextId, becomes the value returned by getContextId().
    this.contextId = id;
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
