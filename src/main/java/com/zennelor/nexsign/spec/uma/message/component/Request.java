/*
 * Carries a request as a free-form type string and a value string, converted to and from JSON
 * through JsonHelper.
 */
package com.zennelor.nexsign.spec.uma.message.component;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.Message;
import com.zennelor.nexsign.util.JsonHelper;

import io.swagger.annotations.ApiModelProperty;

public class Request implements Message {
    @ApiModelProperty("${request.type}")
    private final String type;
    @ApiModelProperty("${request.value}")
    private final String value;

    public Request(String type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Parses first and validates second, so a JSON body that lacks either field or gives an empty
     * string ends in Guava's IllegalStateException instead of a half-filled Request.
     */
    public static Request fromJson(String json) {
        Request request = JsonHelper.fromJson(json, Request.class);
        request.validate();
        return request;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    @Override
    public void validate() {
        // Unlike Assertion, type here is a plain string, so it must be non-empty as well as
        // non-null.
        Preconditions.checkState(type != null && !type.isEmpty(), "type is null or empty");
        Preconditions.checkState(value != null && !value.isEmpty(), "value is null or empty");
    }
}
