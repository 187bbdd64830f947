/*
 * Immutable model of the options a relying party sends to request an assertion, built and
 * serialized the same way as the creation options. Unlike the creation options, rpId is a stored
 * field here. The generated getRpId and getChallenge therefore satisfy OptionsGettable directly,
 * with no hand-written code. Null fields are omitted from the JSON.
 */
package com.zennelor.nexsign.spec.fido2.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennelor.nexsign.spec.fido2.extension.AuthenticationExtensionsClientInputs;
import com.zennelor.nexsign.spec.fido2.options.attributes.PublicKeyCredentialDescriptor;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * Instances of this class, referred by reference to as 'options', are presented to an authenticator by a WebAuthn
 * relying party in-order to grant an assertion for a given public-key credential associated with a given user account.
 */

@Value
@Builder(toBuilder = true)
@AllArgsConstructor
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = PublicKeyCredentialRequestOptions.PublicKeyCredentialRequestOptionsBuilder.class)
public final class PublicKeyCredentialRequestOptions implements OptionsGettable {
    @ApiModelProperty(value = "${challenge}", required = true)
    private final String                                challenge;
    /**
     * As in the creation options, a timeout of 0 is left out of the JSON, because a primitive long
     * is never null.
     */
    @ApiModelProperty(value = "${timeout}")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private final long                                  timeout;
    /**
     * This is a plain optional string. When it is null, it is omitted from the JSON and getRpId
     * returns null.
     */
    @ApiModelProperty(value = "${publicKeyCredentialRpEntity.id}")
    private final String                                rpId;
    private final List<PublicKeyCredentialDescriptor>   allowCredentials;
    @ApiModelProperty(value = "${authenticatorSelectionCriteria.userVerification}",
            allowableValues = "required,preferred,discouraged")
    private final String                                userVerification;
    private final AuthenticationExtensionsClientInputs  extensions;

    /**
     * Lombok completes this builder. The empty prefix lets Jackson map each JSON key directly to
     * the builder method of the same name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class PublicKeyCredentialRequestOptionsBuilder {
    }
}
