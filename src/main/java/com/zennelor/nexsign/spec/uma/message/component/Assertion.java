/*
 * Holds one assertion as a type from the AssertionType registry plus its string value, and moves
 * it to and from JSON through JsonHelper. fromJson parses and then calls validate, so an instance
 * it returns has a non-null type and a non-empty value. The constructor runs no check, so code
 * that builds one directly must call validate itself.
 */
package com.zennelor.nexsign.spec.uma.message.component;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.Message;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;
import com.zennelor.nexsign.util.JsonHelper;

import io.swagger.annotations.ApiModelProperty;

public class Assertion implements Message {
    @ApiModelProperty("${assertion.type}")
    private final AssertionType type;
    @ApiModelProperty("${assertion.value}")
    private final String value;

    public Assertion(AssertionType type, String value) {
        this.type = type;
        this.value = value;
    }

    public static Assertion fromJson(String json) {
        Assertion assertion = JsonHelper.fromJson(json, Assertion.class);
        assertion.validate();
        return assertion;
    }

    public AssertionType getType() {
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
        Preconditions.checkState(type != null, "type is null");
        Preconditions.checkState(value != null && !value.isEmpty(), "value is null or empty");
    }
}
