package com.zennelor.nexsign.spec.dgauth;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.ApiModelProperty;

import lombok.Generated;

public class DgauthOtpValidateResponse {

  @ApiModelProperty(value = "${umaStatusCode}", required = true)
  private String umaStatusCode;

  @ApiModelProperty(value = "${detailedStatusCode}", required = true)
  private Integer detailedStatusCode;

  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public DgauthOtpValidateResponse() {
  }

  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public boolean canEqual(Object o) {
    return o instanceof DgauthOtpValidateResponse;
  }

  @Override
  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof DgauthOtpValidateResponse)) {
      return false;
    }
    DgauthOtpValidateResponse other = (DgauthOtpValidateResponse) o;
    if (!other.canEqual(this)) {
      return false;
    }
    Integer thisDetailedStatusCode = getDetailedStatusCode();
    Integer otherDetailedStatusCode = other.getDetailedStatusCode();
    if (thisDetailedStatusCode == null ? otherDetailedStatusCode != null
        : !thisDetailedStatusCode.equals(otherDetailedStatusCode)) {
      return false;
    }
    String thisUmaStatusCode = getUmaStatusCode();
    String otherUmaStatusCode = other.getUmaStatusCode();
    if (thisUmaStatusCode == null ? otherUmaStatusCode != null : !thisUmaStatusCode.equals(otherUmaStatusCode)) {
      return false;
    }
    return true;
  }

  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public Integer getDetailedStatusCode() {
    return detailedStatusCode;
  }

  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public String getUmaStatusCode() {
    return umaStatusCode;
  }

  @Override
  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public int hashCode() {
    Integer thisDetailedStatusCode = getDetailedStatusCode();
    int result = (thisDetailedStatusCode == null ? 43 : thisDetailedStatusCode.hashCode()) + 59;
    String thisUmaStatusCode = getUmaStatusCode();
    return result * 59 + (thisUmaStatusCode != null ? thisUmaStatusCode.hashCode() : 43);
  }

  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public void setDetailedStatusCode(Integer detailedStatusCode) {
    this.detailedStatusCode = detailedStatusCode;
  }

  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public void setUmaStatusCode(String umaStatusCode) {
    this.umaStatusCode = umaStatusCode;
  }

  @Override
  @SuppressFBWarnings(justification = "generated code")
  @Generated
  public String toString() {
    return "DgauthOtpValidateResponse(umaStatusCode=" + getUmaStatusCode() + ", detailedStatusCode="
        + getDetailedStatusCode() + ")";
  }
}
