/*
 * Carries the fields of an OTP validation reply as plain Strings, including the validity flag and
 * status code. Lombok's @Data, together with private field defaults, supplies the getters,
 * setters, equals, hashCode and toString.
 */
package com.zennelor.nexsign.spec.uma.message;

import io.swagger.annotations.ApiModelProperty;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class UmaOtpValidateResponse {

  @ApiModelProperty(required = true, value = "${valid}")
  String valid;

  @ApiModelProperty("${verificationResult}")
  String verificationResult;

  /**
   * The Swagger label is appId although the field is named systemId.
   */
  @ApiModelProperty("${appId}")
  String systemId;

  @ApiModelProperty("${userId}")
  String userId;

  @ApiModelProperty("${deviceId}")
  String deviceId;

  @ApiModelProperty("${transactionHash}")
  String trnxHash;

  @ApiModelProperty(required = true, value = "${umaStatusCode}")
  String umaStatusCode;

}
