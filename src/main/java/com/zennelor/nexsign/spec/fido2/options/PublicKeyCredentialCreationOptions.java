/*
 * Immutable model of the options a relying party sends to register a credential, written to and
 * read from JSON by Jackson. Lombok generates the getters, an all-args constructor and a builder,
 * and Jackson builds instances from JSON through that builder. Null fields are left out of the
 * JSON. OptionsGettable is satisfied by the generated getChallenge and by the hand-written
 * getRpId.
 */
package com.zennelor.nexsign.spec.fido2.options;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennelor.nexsign.spec.fido2.extension.AuthenticationExtensionsClientInputs;
import com.zennelor.nexsign.spec.fido2.options.attributes.AuthenticatorSelectionCriteria;
import com.zennelor.nexsign.spec.fido2.options.attributes.PublicKeyCredentialDescriptor;
import com.zennelor.nexsign.spec.fido2.options.attributes.PublicKeyCredentialParameters;
import com.zennelor.nexsign.spec.fido2.options.attributes.PublicKeyCredentialRpEntity;
import com.zennelor.nexsign.spec.fido2.options.attributes.PublicKeyCredentialUserEntity;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * Instances of this class, referred by reference to as 'options', are presented to an authenticator by a WebAuthn
 * relying party in-order to register a given public-key credential for a given user account.
 */

@Value
@Builder(toBuilder = true)
@AllArgsConstructor
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = PublicKeyCredentialCreationOptions.PublicKeyCredentialCreationOptionsBuilder.class)
public final class PublicKeyCredentialCreationOptions implements OptionsGettable {
    @ApiModelProperty(required = true)
    private final PublicKeyCredentialRpEntity           rp;
    @ApiModelProperty(required = true)
    private final PublicKeyCredentialUserEntity         user;
    @ApiModelProperty(value = "${challenge}", required = true)
    private final String                                challenge;
    @ApiModelProperty(required = true)
    private final List<PublicKeyCredentialParameters>   pubKeyCredParams;
    /**
     * A primitive long can never be null, so NON_DEFAULT is what keeps an unset timeout out of the
     * JSON: a timeout of 0 is omitted, while 60000 is written.
     */
    @ApiModelProperty(value = "${timeout}")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private final long                                  timeout;
    private final List<PublicKeyCredentialDescriptor>   excludeCredentials;
    private final AuthenticatorSelectionCriteria        authenticatorSelection;
    @ApiModelProperty(value = "${attestation}", allowableValues = "none,indirect,direct")
    private final String                                attestation;
    private final AuthenticationExtensionsClientInputs  extensions;

    /**
     * Derived from the nested rp entity rather than stored, so it throws NullPointerException when
     * rp is null. JsonIgnore stops it from being written as a separate rpId property next to rp.
     */
    @Override
    @JsonIgnore
    public String getRpId() {
        return getRp().getId();
    }

    /**
     * Lombok fills in this declared builder class. The empty prefix lets Jackson match a JSON key
     * such as challenge to the builder method of the same name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class PublicKeyCredentialCreationOptionsBuilder {
    }
}
