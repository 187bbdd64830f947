/*
 * Carries an extension entry as an immutable Message: a required id and fail_if_unknown flag, plus
 * an optional tag and optional free-form data. It is created through Builder or parsed from JSON
 * and serialized with toJson(). The required pair is fixed in the builder's constructor, and the
 * optional pair is set through chained setters. Both build() and fromJson() run validate() before
 * returning.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedShort;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class ExtensionDescriptor implements Message {

    private final String id;
    private final Short tag;
    private final String data;
    private final Boolean fail_if_unknown;

    private ExtensionDescriptor(Builder builder) {
        id = builder.id;
        tag = builder.tag;
        data = builder.data;
        fail_if_unknown = builder.fail_if_unknown;
    }

    /**
     * Parser exceptions and a null result become IllegalArgumentException. validate() then applies
     * the same checks build() does.
     */
    public static ExtensionDescriptor fromJson(String json) {
        ExtensionDescriptor descriptor;
        try {
            descriptor = GsonHelper.fromJson(json, ExtensionDescriptor.class);
        } catch (JsonSyntaxException | NullPointerException
                | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
        checkArgument(descriptor != null, "gson.fromJson() return NULL");
        descriptor.validate();
        return descriptor;
    }

    public static Builder newBuilder(String id, Boolean fail_if_unknown) {
        return new Builder(id, fail_if_unknown);
    }

    public String getData() {
        return data;
    }

    /**
     * Returns the boxed flag, which validate() guarantees is non-null on instances from build() or
     * fromJson().
     */
    public Boolean getFail_If_Unknown() {
        return fail_if_unknown;
    }

    public String getId() {
        return id;
    }

    public Short getTag() {
        return tag;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "ExtensionDescriptor{" +
                "id=" + id +
                ", tag=" + tag +
                ", data=" + data +
                ", fail_if_unknown=" + fail_if_unknown +
                '}';
    }

    @Override
    public void validate() {
        // id must be present, but its content is not checked; data is not checked at all.
        checkState(id != null, "id is NULL");

        // tag is optional and is only range-checked when set.
        if (tag != null) {
            checkState(isUnsignedShort(tag), "tag is invalid value : ", tag);
        }

        // The flag is a Boolean rather than a boolean, so a null flag passed to the builder is
        // only caught here.
        checkState(fail_if_unknown != null, "fail_if_unknown is NULL");
    }

    public static final class Builder implements Message.Builder {

        private final String id;
        private final Boolean fail_if_unknown;

        private Short tag;
        private String data;

        /**
         * Both arguments are boxed types and may be null; build() then rejects a null id or flag
         * through validate().
         */
        public Builder(String id, Boolean fail_if_unknown) {
            this.id = id;
            this.fail_if_unknown = fail_if_unknown;
        }

        @Override
        public ExtensionDescriptor build() {
            ExtensionDescriptor extensionDescriptor = new ExtensionDescriptor(this);
            extensionDescriptor.validate();
            return extensionDescriptor;
        }


        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setTag(Short tag) {
            this.tag = tag;
            return this;
        }
    }
}
