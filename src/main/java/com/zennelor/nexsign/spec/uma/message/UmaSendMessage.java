/*
 * Common base for outgoing messages. It hands action and phase to UmaMessage and stores the
 * organization, system, username, service id, device id and dvcBioYn strings. Subclasses build on
 * it by calling super.validate() before their own checks. validate() enforces the identity fields
 * that must be present and keeps username and deviceId within a fixed length range.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

/**
 * This is a base class for messages which are sent in requester.
 *
 */
public abstract class UmaSendMessage extends UmaMessage {

  @ApiModelProperty("${organization}")
  private String organization;

  @ApiModelProperty("${system}")
  private String system;

  @ApiModelProperty("${userId}")
  private String username;

  @ApiModelProperty("${serviceId}")
  private String serviceId;

  @ApiModelProperty("${deviceId}")
  private String deviceId;

  @ApiModelProperty("${dvcBioYn}")
  private String dvcBioYn;

  public UmaSendMessage(Actions action, Phases phase, String organization, String system,
                        String username, String serviceId, String deviceId, String dvcBioYn) {
    super(action, phase);
    this.organization = organization;
    this.system = system;
    this.username = username;
    this.serviceId = serviceId;
    this.deviceId = deviceId;
    this.dvcBioYn = dvcBioYn;
  }

  /**
   * Passes null for both action and phase; the other arguments keep the main constructor's order.
   */
  public UmaSendMessage(String organization, String system, String username,
                        String serviceId, String deviceId, String dvcBioYn) {
    this(null, null, organization, system, username, serviceId, deviceId, dvcBioYn);
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getDvcBioYn() {
    return dvcBioYn;
  }

  public String getOrganization() {
    return organization;
  }

  public String getServiceId() {
    return serviceId;
  }

  /**
   * Still the field that validate() requires, even though this getter is deprecated.
   */
  @Deprecated
  public String getSystem() {
    return system;
  }

  public String getUsername() {
    return username;
  }

  @Override
  public void validate() {
    // organization, serviceId and dvcBioYn are never checked.
    Preconditions.checkState(system != null, "system(appId) is null");
    Preconditions.checkState(username != null, "username is null");
    Preconditions.checkState(deviceId != null, "deviceId is null");
    // Range.closed includes both ends, so lengths 1 through 128 pass. An empty username (length 0)
    // or one of 129 characters fails, and the message reports the current length. The null checks
    // above must run first, or length() would throw NullPointerException instead.
    Preconditions.checkState(Range.closed(1, 128).contains(username.length()),
        "Length of username is invalid(cur:%s, max:128)", username.length());
    Preconditions.checkState(Range.closed(1, 128).contains(deviceId.length()),
        "Length of deviceId is invalid(cur:%s, max:128)", deviceId.length());
  }

}
