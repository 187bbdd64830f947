/*
 * Immutable holder of client extension outputs, deserialized by Jackson through the nested builder
 * and serialized without null fields. Several names match the inputs class but carry result types,
 * such as a boolean appid or a list of names in exts. Built instances pass through the empty
 * validate(), while the public all-arguments constructor skips it.
 */
package com.zennelor.nexsign.spec.fido2.extension;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * extensions (extensionOutputs)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Value
@AllArgsConstructor
@Builder(toBuilder = true)
@JsonDeserialize(
    builder = AuthenticationExtensionsClientOutputs.AuthenticationExtensionsClientOutputsBuilder
        .class)
public class AuthenticationExtensionsClientOutputs {
  @ApiModelProperty("${authenticationExtensionClientInputOutputs.appid}")
  boolean appid;

  @ApiModelProperty("${authenticationExtensionClientInputOutputs.txAuthSimple}")
  String txAuthSimple;

  @ApiModelProperty("${txAuthGeneric}")
  String txAuthGeneric;

  @ApiModelProperty("${authenticationExtensionClientInputOutputs.authnSel}")
  boolean authnSel;

  /**
   * allowableValues only documents these names for Swagger; build() accepts any strings here.
   */
  @ApiModelProperty(
      value = "${authenticationExtensionClientInputOutputs.exts}",
      allowableValues = "appid,txAuthSimple,txAuthGeneric,authnSel,exts,uvi,loc,uvm,biometricPerfBounds")
  List<String> exts;

  /**
   * Jackson writes a byte[] as a Base64 string and reads it back the same way.
   */
  @ApiModelProperty("${authenticationExtensionClientInputOutputs.uvi}")
  byte[] uvi;

  Coordinates loc;

  @ApiModelProperty("${authenticationExtensionClientInputOutputs.uvm}")
  List<List<Long>> uvm;

  /**
   * Being primitive, this is always serialized, as false when never set.
   */
  @ApiModelProperty("${biometricPerfBounds}")
  boolean biometricPerfBounds;

  @JsonPOJOBuilder(withPrefix = "")
  public static final class AuthenticationExtensionsClientOutputsBuilder {
    /**
     * Same pattern as the inputs builder: validate() first, then positional arguments in field
     * order.
     */
    public AuthenticationExtensionsClientOutputs build() {
      validate();
      return new AuthenticationExtensionsClientOutputs(appid, txAuthSimple, txAuthGeneric, authnSel, exts, uvi,
          loc, uvm, biometricPerfBounds);
    }

    public void validate() {}
  }
}
