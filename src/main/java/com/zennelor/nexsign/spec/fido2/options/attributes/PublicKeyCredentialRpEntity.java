package com.zennelor.nexsign.spec.fido2.options.attributes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModelProperty;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

/**
 * The {@link PublicKeyCredentialRpEntity} includes an additional field, id.
 */
@Value
@EqualsAndHashCode(callSuper = false)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = PublicKeyCredentialRpEntity.PublicKeyCredentialRpEntityBuilder.class)
public final class PublicKeyCredentialRpEntity extends PublicKeyCredentialEntity {
    /**
     * The Relying Party's ID is a valid domain string identifying the WebAuthn Relying Party on whose behalf
     * a given registration or authentication ceremony is being performed.
     */
    @ApiModelProperty(value = "${publicKeyCredentialRpEntity.id}")
    private final String id;

    /**
     * The builder sits on this constructor rather than on the class, because the class-level
     * Lombok builder would only see the id field and would miss the inherited name and icon.
     */
    @Builder(toBuilder = true)
    public PublicKeyCredentialRpEntity(String name, String icon, String id) {
        // The superclass has to set name and icon before id is assigned, because Java requires the
        // super call to come first.
        super(name, icon);
        this.id = id;
    }

    /**
     * Jackson deserializes through this builder, and the empty prefix binds "name", "icon" and
     * "id" by their bare names. Equality uses only id, since callSuper is false, so two entities
     * with the same id but different names are equal.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static final class PublicKeyCredentialRpEntityBuilder {
    }
}
