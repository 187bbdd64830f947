package com.zennelor.nexsign.spec.fido2.options.attributes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * The {@link AuthenticatorSelectionCriteria} class describes the criteria which an authenticator should meet
 * to satisfy a Relying Party's requirements.
 */
@Value
@Builder(toBuilder = true)
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = AuthenticatorSelectionCriteria.AuthenticatorSelectionCriteriaBuilder.class)
public final class AuthenticatorSelectionCriteria {
    /**
     * The '`authenticatorAttachment`' attribute is intended to be used by the Relying Party to indicate whether an
     * authenticator is to be restricted by how it is attached to the client device.
     */
    @ApiModelProperty(allowableValues = "platform,cross-platform",
            value = "${authenticatorSelectionCriteria.authenticatorAttachment}")
    private final String authenticatorAttachment;

    /**
     * Whether the authenticator is required to create a resident (client-side) credential.
     */
    @ApiModelProperty(value = "${authenticatorSelectionCriteria.requireResidentKey}")
    private final Boolean requireResidentKey;

    /**
     * The '`userVerification`' attribute is intended to be used by the Relying Party to indicate
     * its UV preference for the authentication ceremony.
     */
    @ApiModelProperty(allowableValues = "required,preferred,discouraged",
            value = "${authenticatorSelectionCriteria.userVerification}")
    private final String userVerification;

    /**
     * Jackson builds this immutable value through the Lombok builder, whose setters carry the bare
     * field names, so the empty prefix lets JSON keys such as "userVerification" map straight onto
     * them. The builder body stays empty so Lombok can fill it in. Because of NON_NULL, unset
     * fields are left out of the JSON rather than written as null.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class AuthenticatorSelectionCriteriaBuilder {
    }
}
