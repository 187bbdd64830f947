package com.zennelor.nexsign.spec.fido2.options.attributes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModelProperty;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * This type is used to supply additional user account attributes.
 */
@Getter
@EqualsAndHashCode(callSuper = false)
@ToString
@JsonDeserialize(builder = PublicKeyCredentialUserEntity.PublicKeyCredentialUserEntityBuilder.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class PublicKeyCredentialUserEntity extends PublicKeyCredentialEntity {
  /**
   * REQUIRED, A unique identifier for the user account.
   */
  @ApiModelProperty(required = true, value = "${publicKeyCredentialUserEntity.id}")
  private final String id;

  /**
   * REQUIRED, A displayable name for the user account.
   *
   * <p>Description: A human-readable name, intended only for display.
   */
  @ApiModelProperty(required = true, value = "${displayName}")
  private final String displayName;

  /**
   * Lombok builds a builder from this constructor, and Jackson deserializes through that builder,
   * so each constructor parameter becomes a JSON property name. name and icon are handed to the
   * parent type, and toBuilder lets a copy be made with single fields changed.
   */
  @Builder(toBuilder = true)
  public PublicKeyCredentialUserEntity(String name, String icon, String id, String displayName) {
    // The parent's fields are not part of equals and hashCode, because callSuper is false. Two
    // entities that differ only in name or icon compare as equal.
    super(name, icon);
    this.id = id;
    this.displayName = displayName;
  }

  /** Builder filled in by Lombok; Jackson uses its setters without a prefix. */
  @JsonPOJOBuilder(withPrefix = "")
  public static final class PublicKeyCredentialUserEntityBuilder {}
}
