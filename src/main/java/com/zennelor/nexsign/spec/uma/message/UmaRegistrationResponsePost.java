/*
 * Outgoing registration response message, fixed to REGISTRATION and RESPONSE. The constructor
 * sets, once, the context id from the earlier exchange, a list of Assertion components and the
 * target authenticators. A group of optional string fields starts as null and is filled through
 * setters before sending. validate() first chains to UmaSendMessage's checks on system, username
 * and deviceId, then requires the context id and the assertion list.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class UmaRegistrationResponsePost extends UmaSendMessage {

  @ApiModelProperty("${contextId}")
  private final String contextId;

  /**
   * Has no Swagger annotation, unlike the single assertion string below.
   */
  private final List<Assertion> assertions;

  @ApiModelProperty("${certificate}")
  private String certificate;

  @ApiModelProperty("${appCertHash}")
  private String appCertHash;

  /**
   * Exposed under a different Swagger label than its field name.
   */
  @ApiModelProperty("${samsungPassAuthToken}")
  private String authToken;

  /**
   * A single assertion value kept apart from the assertions list; validate() checks only the list.
   */
  @ApiModelProperty("${assertion.value}")
  private String assertion;

  /**
   * Final but never checked by validate(), so it may be null.
   */
  @ApiModelProperty("${targetAuthenticators}")
  private final List<String> targetAuthenticators;

  @ApiModelProperty("${pushRegId}")
  private String pushRegId;

  @ApiModelProperty("${deviceCertificate}")
  private String deviceCertificate;

  /**
   * Separate from the system value held by UmaSendMessage. validate() checks system, not this
   * field, so appId may stay null.
   */
  @ApiModelProperty("${appId}")
  private String appId;

  public UmaRegistrationResponsePost(String organization, String system, String username,
                                     String deviceId, String dvcBioYn, String contextId,
                                     List<Assertion> assertions, String serviceId,
                                     List<String> targetAuthenticators) {
    // serviceId is passed before deviceId to fit UmaSendMessage's parameter order, which differs
    // from this constructor's order.
    super(Actions.REGISTRATION, Phases.RESPONSE, organization, system, username, serviceId,
        deviceId, dvcBioYn);
    this.contextId = contextId;
    this.assertions = assertions;
    this.targetAuthenticators = targetAuthenticators;
  }

  public String getAppCertHash() {
    return appCertHash;
  }

  public String getAppId() {
    return appId;
  }

  public String getAssertion() {
    return assertion;
  }

  public List<Assertion> getAssertions() {
    return assertions;
  }

  public String getAuthToken() {
    return authToken;
  }

  public String getCertificate() {
    return certificate;
  }

  public String getContextId() {
    return contextId;
  }

  public String getDeviceCertificate() {
    return deviceCertificate;
  }

  public String getPushRegId() {
    return pushRegId;
  }

  public List<String> getTargetAuthenticators() {
    return targetAuthenticators;
  }

  public void setAppCertHash(String appCertHash) {
    this.appCertHash = appCertHash;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAssertion(String assertion) {
    this.assertion = assertion;
  }

  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  public void setCertificate(String certificate) {
    this.certificate = certificate;
  }

  public void setDeviceCertificate(String deviceCertificate) {
    this.deviceCertificate = deviceCertificate;
  }

  public void setPushRegId(String pushRegId) {
    this.pushRegId = pushRegId;
  }

  @Override
  public void validate() {
    super.validate();
    Preconditions.checkState(contextId != null, "contextId is null");
    // Only null is rejected; an empty assertion list passes.
    Preconditions.checkState(assertions != null, "assertions is null");
  }

}
