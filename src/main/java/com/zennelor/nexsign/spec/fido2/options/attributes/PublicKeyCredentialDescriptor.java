package com.zennelor.nexsign.spec.fido2.options.attributes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * The {@link PublicKeyCredentialDescriptor} class describes
 * the attributes that are specified by a caller when referring to a public key credential
 * as an input parameter to the create() or get() methods.
 * It mirrors the fields of the PublicKeyCredential object
 * returned by the latter methods.
 */
@Value
@Builder(toBuilder = true)
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = PublicKeyCredentialDescriptor.PublicKeyCredentialDescriptorBuilder.class)
@ApiModel(description = "the attributes that are specified by a caller when referring to a public key credential"
        + " as an input parameter to the create() or get() methods."
        + " It mirrors the fields of the PublicKeyCredential object returned"
        + " by the latter methods.")
public final class PublicKeyCredentialDescriptor {
    /**
     * This attribute specifies the type of credential the caller is referring to.
     */
    @ApiModelProperty(allowableValues = "public-key", required = true, value = "${publicKeyCredentialDescriptor.type}")
    private final String type;

    /**
     * This attribute specifies the credential ID of the credential, as returned by a create() call.
     */
    @ApiModelProperty(required = true, value = "${publicKeyCredentialDescriptor.id}")
    private final String id;

    /**
     * This optional attribute contains a hint as to how the client might communicate
     * with the managing authenticator of the public key credential the caller is referring to.
     */
    @ApiModelProperty(allowableValues = "usb,nfc,ble,internal",
            value = "${publicKeyCredentialDescriptor.transports}")
    private final List<String> transports;

    /**
     * With the empty prefix, JSON keys "type", "id" and "transports" bind to the Lombok builder
     * methods of the same names. Under NON_NULL, a descriptor built without transports serializes
     * without that key, while an empty list is still written as []. The list is stored as passed,
     * so a caller holding it can still change it.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class PublicKeyCredentialDescriptorBuilder {
    }
}
