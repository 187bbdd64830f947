/*
 * Holds the result of a token validation as a Lombok bean whose string fields Jackson serializes,
 * with Swagger descriptions resolved from placeholder keys. Only the nested dav object has its own
 * inclusion rule.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data // = @Getter + @Setter + @ToString + @EqualsAndHashCode + @RequiredArgsConstructor
public class UmaTokenValidateResponse {
	/**
	 * The required flag marks the field in the generated API documentation only; nothing in this
	 * class checks it.
	 */
	@ApiModelProperty(required = true, value = "${umaStatusCode}")
	private String umaStatusCode;

	@ApiModelProperty(required = true, value = "${valid}")
	private String valid;

	@ApiModelProperty(required = true, value = "${scope}")
	private String scope;

	@ApiModelProperty(value = "${appId}")
	private String appId;

	@ApiModelProperty(value = "${clientId}")
	private String clientId;

	@ApiModelProperty(value = "${targetAuthenticator}")
	private String targetAuthenticator;

	@ApiModelProperty(value = "${userId}")
	private String userId;

	@ApiModelProperty(value = "${deviceId}")
	private String deviceId;

	@ApiModelProperty(value = "${publicKey}")
	private String publicKey;

	@ApiModelProperty(value = "${publicKeyAlgorithm}")
	private String publicKeyAlgorithm;

	/**
	 * The JSON property name follows the field name originTxData, while its description comes from
	 * the txData key.
	 */
	@ApiModelProperty(value = "${txData}")
	private String originTxData;

	@ApiModelProperty(value = "${tcImage}")
	private String tcImage;

	@ApiModelProperty(value = "${signature}")
	private String signature;

	@ApiModelProperty(value = "${signAlgorithm}")
	private String signAlgorithm;

	@ApiModelProperty(value = "${contextId}")
	private String contextId;

	/**
	 * When dav is null, Jackson omits it from the output.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@ApiModelProperty(value = "${dav.uma.davData}")
	private UmaDav dav;

	// public instead of Lombok's protected default; used by the generated equals
	public boolean canEqual(Object o) {
		// Lombok's equals calls canEqual on the other object, so equality needs both objects to
		// pass this instanceof check.
		return o instanceof UmaTokenValidateResponse;
	}
}
