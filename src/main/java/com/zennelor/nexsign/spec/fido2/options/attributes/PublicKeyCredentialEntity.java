package com.zennelor.nexsign.spec.fido2.options.attributes;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The {@link PublicKeyCredentialEntity} class is used to supply additional entity attributes for
 * credential creation.
 */
@Getter
@AllArgsConstructor
public class PublicKeyCredentialEntity {
    /**
     * The name of the entity.
     */
    @ApiModelProperty(required = true, value = "${userName}")
    protected String name;

    /**
     * A serialized URL which resolves to an image associated with the entity.
     */
    @ApiModelProperty(value = "${icon}")
    protected String icon;

    /**
     * Subclasses and frameworks can create an entity with name and icon left null. These fields
     * are protected and non-final for that reason, so only the getters are exposed.
     */
    public PublicKeyCredentialEntity() {}
}
