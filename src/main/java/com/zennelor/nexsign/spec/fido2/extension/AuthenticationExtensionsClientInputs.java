/*
 * Immutable holder of client extension inputs that Jackson reads through its builder and writes
 * back with null fields left out. Lombok makes every field private and final with getters, and
 * toBuilder() copies an instance into a builder for altered copies. Deserialization calls the
 * builder's field-named setters, then build().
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
 * extensions (extensionInputs)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Value
@AllArgsConstructor
@Builder(toBuilder = true)
@JsonDeserialize(builder = AuthenticationExtensionsClientInputs.AuthenticationExtensionsClientInputsBuilder.class)
public class AuthenticationExtensionsClientInputs {
  @ApiModelProperty("${authenticationExtensionClientInputOutputs.appid}")
  String appid;

  @ApiModelProperty("${authenticationExtensionClientInputOutputs.txAuthSimple}")
  String txAuthSimple;

  TxAuthGenericArg txAuthGeneric;

  @ApiModelProperty("${authenticationExtensionClientInputOutputs.authnSel}")
  List<byte[]> authnSel;

  /**
   * Primitive booleans default to false when absent from the JSON and, never being null, are
   * always written despite NON_NULL.
   */
  @ApiModelProperty("${authenticationExtensionClientInputOutputs.exts}")
  boolean exts;

  @ApiModelProperty("${authenticationExtensionClientInputOutputs.uvi}")
  boolean uvi;

  @ApiModelProperty("${authenticationExtensionClientInputOutputs.loc}")
  boolean loc;

  @ApiModelProperty("${authenticationExtensionClientInputOutputs.uvm}")
  boolean uvm;

  AuthenticatorBiometricPerfBounds biometricPerfBounds;

  @JsonPOJOBuilder(withPrefix = "")
  public static final class AuthenticationExtensionsClientInputsBuilder {
    /**
     * Replaces Lombok's generated build() so validate() runs first; the arguments are positional,
     * so they must follow the field declaration order.
     */
    public AuthenticationExtensionsClientInputs build() {
      validate();
      return new AuthenticationExtensionsClientInputs(appid, txAuthSimple, txAuthGeneric, authnSel, exts, uvi,
          loc, uvm, biometricPerfBounds);
    }

    /**
     * Empty, so any combination of fields, including all nulls, is accepted.
     */
    public void validate() {}
  }
}
