/*
 * Lombok-generated data holder for a token issue reply. It holds a status code and an
 * authorization code, both marked required for Swagger and kept as private Strings with generated
 * accessors.
 */
package com.zennelor.nexsign.spec.uma.message;

import io.swagger.annotations.ApiModelProperty;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class UmaTokenIssueResponse {

  @ApiModelProperty(required = true, value = "${umaStatusCode}")
  String umaStatusCode;

  @ApiModelProperty(required = true, value = "${authorizationCode}")
  String authorizationCode;

}
