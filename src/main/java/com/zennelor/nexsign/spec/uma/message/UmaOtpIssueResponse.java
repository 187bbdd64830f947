/*
 * Plain data holder for an OTP issue result, with Lombok-generated accessors for the status code,
 * OTP id and transaction code.
 */
package com.zennelor.nexsign.spec.uma.message;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
public class UmaOtpIssueResponse {
  @ApiModelProperty(required = true, value = "${umaStatusCode}")
  private String umaStatusCode;

  @ApiModelProperty("${otp}")
  private String otpId;

  @ApiModelProperty("${trnxCode}")
  private String trnxCode;
}
