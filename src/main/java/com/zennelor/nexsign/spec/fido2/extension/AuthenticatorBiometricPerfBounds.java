package com.zennelor.nexsign.spec.fido2.extension;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Builder;
import lombok.Value;

/**
 * This extension allows WebAuthn Relying Parties to specify the desired performance bounds for selecting
 * biometric authenticators as candidates to be employed in a registration ceremony.
 */
@Value
@Builder(toBuilder = true)
@JsonInclude(Include.NON_NULL)
@JsonDeserialize(builder = AuthenticatorBiometricPerfBounds.AuthenticatorBiometricPerfBoundsBuilder.class)
@ApiModel(description = "This extension allows WebAuthn Relying Parties to specify the desired performance bounds for "
        + "selecting biometric authenticators as candidates to be employed in a registration ceremony.")
public class AuthenticatorBiometricPerfBounds {
    /**
     * The limit on the FAR (False Acceptance Rate) of authenticators to be considered for this operation.
     */
    @ApiModelProperty(value = "${authenticatorBiometricPerfBounds.far}")

    float far;

    /**
     * The limit on the FRR (False Rejection Rate) of authenticators to be considered for this operation.
     */
    @ApiModelProperty(value = "${authenticatorBiometricPerfBounds.frr}")
    float frr;

    /**
     * Empty body that Lombok fills with one setter per field; withPrefix "" makes Jackson call
     * those setters by the bare JSON property names, such as far(...) and frr(...), when building
     * the immutable value. Fields absent from the JSON stay at the primitive default 0.0f rather
     * than null.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class AuthenticatorBiometricPerfBoundsBuilder {
    }
}
