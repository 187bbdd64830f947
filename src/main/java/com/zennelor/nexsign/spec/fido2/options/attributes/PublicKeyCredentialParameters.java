package com.zennelor.nexsign.spec.fido2.options.attributes;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * The {@link PublicKeyCredentialParameters} class is used to supply additional parameters
 * when creating a new credential.
 */
@Value
@Builder(toBuilder = true)
@AllArgsConstructor
@JsonDeserialize(builder = PublicKeyCredentialParameters.PublicKeyCredentialParametersBuilder.class)
@ApiModel(description = "used to supply additional parameters when creating a new credential")
public final class PublicKeyCredentialParameters {
    /**
     * This attribute specifies the type of credential to be created.
     */
    @ApiModelProperty(allowableValues = "public-key",
            required = true, value = "${publicKeyCredentialParameters.type}")
    private final String type;

    /**
     * This attribute specifies the cryptographic signature algorithm with which the newly generated credential
     * will be used, and thus also the type of asymmetric key pair to be generated, e.g., RSA or Elliptic Curve.
     */
    @ApiModelProperty(required = true, value = "${publicKeyCredentialParameters.alg}")
    private final int alg;

    /**
     * The builder methods are named after the fields, so the empty prefix maps "type" and "alg" to
     * them. Since alg is a primitive int, a JSON body without "alg" yields 0 rather than null, and
     * the class has no NON_NULL rule, so alg is always written out.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class PublicKeyCredentialParametersBuilder {
    }
}
