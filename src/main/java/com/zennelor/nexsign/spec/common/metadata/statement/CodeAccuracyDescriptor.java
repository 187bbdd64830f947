/*
 * Holds the base and minimum length of a code entry, plus optional retry and slowdown counts, as
 * an immutable Message. It is created through Builder or parsed from JSON and serialized with
 * toJson(). base and minLength are required: Builder takes them as int, and validate() rejects
 * them when null, which can happen after parsing. Both build() and fromJson() run validate()
 * before returning.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedShort;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class CodeAccuracyDescriptor implements Message {
    private final Integer base;
    private final Integer minLength;
    private final Integer maxRetries;
    private final Integer blockSlowdown;

    private CodeAccuracyDescriptor(Builder builder) {
        base = builder.base;
        minLength = builder.minLength;
        maxRetries = builder.maxRetries;
        blockSlowdown = builder.blockSlowdown;
    }

    /**
     * Uses the same parse path as the other descriptors. Parser exceptions become
     * IllegalArgumentException, a null result is rejected, and validate() runs because the parsed
     * object never went through build().
     */
    public static CodeAccuracyDescriptor fromJson(String json) {
        CodeAccuracyDescriptor descriptor;
        try {
            descriptor = GsonHelper.fromJson(json, CodeAccuracyDescriptor.class);
        } catch (JsonSyntaxException | NullPointerException
                | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
        checkArgument(descriptor != null, "gson.fromJson() return NULL");
        descriptor.validate();
        return descriptor;
    }

    public static Builder newBuilder(int base, int minLength) {
        return new Builder(base, minLength);
    }

    /**
     * Returns int by unboxing base. validate() rejects a null base, so instances from build() or
     * fromJson() never fail here.
     */
    public int getBase() {
        return base;
    }

    public Integer getBlockSlowdown() {
        return blockSlowdown;
    }

    public Integer getMaxRetries() {
        return maxRetries;
    }

    /**
     * Unboxes like getBase(); minLength is non-null on every instance that passed validate().
     */
    public int getMinLength() {
        return minLength;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "CodeAccuracyDescriptor{" +
                "base=" + base +
                ", minLength=" + minLength +
                ", maxRetries=" + maxRetries +
                ", blockSlowdown=" + blockSlowdown +
                '}';
    }

    @Override
    public void validate() {
        // Each required field is null-checked before its isUnsignedShort check, so a missing field
        // fails first with its own "is NULL" message.
        checkState(base != null, "base is NULL");
        checkState(isUnsignedShort(base), "base is invalid value : ", base);
        checkState(minLength != null, "minLength is NULL");
        checkState(isUnsignedShort(minLength), "minLength is invalid value : ", minLength);

        // The two optional counts are checked only when they are set.
        if (maxRetries != null) {
            checkState(isUnsignedShort(maxRetries), "maxRetries is invalid value : ", maxRetries);
        }

        if (blockSlowdown != null) {
            checkState(isUnsignedShort(blockSlowdown), "blockSlowdown is invalid value : ",
                    blockSlowdown);
        }
    }

    /**
     * The required values are fixed in the constructor, so a builder can never drop them. Only the
     * two optional counts can be set, replaced or cleared with null afterwards.
     */
    public static final class Builder implements Message.Builder {
        private final Integer base;
        private final Integer minLength;

        private Integer maxRetries;
        private Integer blockSlowdown;

        public Builder(int base, int minLength) {
            this.base = base;
            this.minLength = minLength;
        }

        @Override
        public CodeAccuracyDescriptor build() {
            CodeAccuracyDescriptor descriptor = new CodeAccuracyDescriptor(this);
            descriptor.validate();
            return descriptor;
        }


        public Builder setBlockSlowdown(Integer blockSlowdown) {
            this.blockSlowdown = blockSlowdown;
            return this;
        }

        public Builder setMaxRetries(Integer maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

    }
}
