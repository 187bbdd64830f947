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
 * This extension allows images to be used as transaction authorization prompts as well. This allows
 * authenticators without a font rendering engine to be used and also supports a richer visual
 * appearance
 */
@Value
@Builder(toBuilder = true)
@JsonInclude(Include.NON_NULL)
@JsonDeserialize(builder = TxAuthGenericArg.TxAuthGenericArgBuilder.class)
@ApiModel(description = "This extension allows images to be used as transaction authorization prompts as well. "
        + "This allows authenticators without a font rendering engine to be used and also supports a richer visual "
        + "appearance")
public class TxAuthGenericArg {
    /**
     * The MIME-Type of the prompt content.
     */
    @ApiModelProperty(value = "${txAuthGenericArg.contextType}")

    String contentType;

    /**
     * The prompt content (i.e. image).
     */
    @ApiModelProperty(value = "${txAuthGenericArg.content}")
    String content;

    /**
     * Lombok generates contentType(...) and content(...) here; withPrefix "" lets Jackson map the
     * JSON keys straight onto them. Since both fields are String, an absent key leaves null, and
     * NON_NULL then omits it on output.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class TxAuthGenericArgBuilder {
    }
}
