/*
 * Holds seven double readings as an immutable value that Jackson builds from JSON through the
 * Lombok builder, while toBuilder lets callers copy and alter one.
 */
package com.zennelor.nexsign.spec.fido2.extension;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModelProperty;

import lombok.Builder;
import lombok.Value;

/**
 * Every field is a primitive double, so NON_NULL never drops one on output, and a property missing
 * from the JSON stays 0.0.
 */
@Value
@Builder(toBuilder = true)
@JsonInclude(Include.NON_NULL)
@JsonDeserialize(builder = Coordinates.CoordinatesBuilder.class)
public class Coordinates {
    @ApiModelProperty(value = "${coordinates.latitude}")

    double latitude;
    @ApiModelProperty(value = "${coordinates.longitude}")

    double longitude;
    @ApiModelProperty(value = "${coordinates.altitude}")

    double altitude;
    @ApiModelProperty(value = "${coordinates.accuracy}")

    double accuracy;
    @ApiModelProperty(value = "${coordinates.altitudeAccuracy}")

    double altitudeAccuracy;
    @ApiModelProperty(value = "${coordinates.heading}")

    double heading;
    @ApiModelProperty(value = "${coordinates.speed}")

    double speed;

    /**
     * The empty prefix maps JSON "speed" to the builder's speed(double) rather than withSpeed.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class CoordinatesBuilder {
    }
}
