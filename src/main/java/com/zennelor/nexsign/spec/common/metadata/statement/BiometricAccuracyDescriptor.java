/*
 * Holds a set of optional accuracy and retry figures as an immutable Message: four are Double and
 * three are Integer. An instance is built through Builder or parsed from JSON, and toJson() writes
 * it back. Both build() and fromJson() end in validate(), so every instance they return has at
 * least one of the seven values set, and each Integer value that is present has passed
 * isUnsignedShort. The Double values are kept as given, with no range check.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedShort;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class BiometricAccuracyDescriptor implements Message {
    /**
     * validate() never range-checks the four Double fields; their presence only counts toward the
     * rule that at least one value must be set.
     */
    private final Double FAR;
    private final Double FRR;
    private final Double EER;
    private final Double FAAR;
    private final Integer maxReferenceDataSets;
    private final Integer maxRetries;
    private final Integer blockSlowdown;

    private BiometricAccuracyDescriptor(Builder builder) {
        FAR = builder.FAR;
        FRR = builder.FRR;
        EER = builder.EER;
        FAAR = builder.FAAR;
        maxReferenceDataSets = builder.maxReferenceDataSets;
        maxRetries = builder.maxRetries;
        blockSlowdown = builder.blockSlowdown;
    }

    /**
     * Parses JSON into a descriptor. Gson syntax and IO exceptions, and any NullPointerException
     * or ClassCastException raised while parsing, are rethrown as IllegalArgumentException, so
     * callers see one exception type for input that cannot be parsed.
     */
    public static BiometricAccuracyDescriptor fromJson(String json) {
        BiometricAccuracyDescriptor descriptor;
        try {
            descriptor = GsonHelper.fromJson(json, BiometricAccuracyDescriptor.class);
        } catch (JsonSyntaxException | NullPointerException
                | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
        // A null parse result is also turned into IllegalArgumentException, before validate() is
        // called on it.
        checkArgument(descriptor != null, "gson.fromJson() return NULL");
        // The parsed object never passes through Builder.build(), so the same checks are applied
        // here. A failure surfaces as IllegalStateException from checkState, not
        // IllegalArgumentException.
        descriptor.validate();
        return descriptor;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Integer getBlockSlowdown() {
        return blockSlowdown;
    }

    public Double getEer() {
        return EER;
    }

    public Double getFaar() {
        return FAAR;
    }

    public Double getFar() {
        return FAR;
    }

    public Double getFrr() {
        return FRR;
    }

    public Integer getMaxReferenceDataSets() {
        return maxReferenceDataSets;
    }

    public Integer getMaxRetries() {
        return maxRetries;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "BiometricAccuracyDescriptor{" +
                "FAR=" + FAR +
                ", FRR=" + FRR +
                ", EER=" + EER +
                ", FAAR=" + FAAR +
                ", maxReferenceDataSets=" + maxReferenceDataSets +
                ", maxRetries=" + maxRetries +
                ", blockSlowdown=" + blockSlowdown +
                '}';
    }

    @Override
    public void validate() {
        // Fails only when all seven fields are null, for example newBuilder().build() with no
        // setter called. Setting just FAR to 0.0 is enough to pass this check.
        checkState(FAR != null || FRR != null || EER != null || FAAR != null
                || maxReferenceDataSets != null || maxRetries != null || blockSlowdown != null,
                "At least one of the values MUST be set!");

        // Each Integer count is optional. A null count skips its check, while a present one must
        // satisfy isUnsignedShort.
        if (maxReferenceDataSets != null) {
            checkState(isUnsignedShort(maxReferenceDataSets),
                    "maxReferenceDataSets is invalid value : ", maxReferenceDataSets);
        }

        if (maxRetries != null) {
            checkState(isUnsignedShort(maxRetries), "maxRetries is invalid value : ", maxRetries);
        }

        if (blockSlowdown != null) {
            checkState(isUnsignedShort(blockSlowdown), "blockSlowdown is invalid value : ",
                    blockSlowdown);
        }
    }

    /**
     * Mutable collector for the seven optional values. Setters return this for chaining and may be
     * called repeatedly: the last value wins, and passing null clears a value set earlier.
     */
    public static final class Builder implements Message.Builder {

        private Double FAR;
        private Double FRR;
        private Double EER;
        private Double FAAR;
        private Integer maxReferenceDataSets;
        private Integer maxRetries;
        private Integer blockSlowdown;

        public Builder() {

        }

        @Override
        public BiometricAccuracyDescriptor build() {
            // Validation runs after construction, so an invalid combination fails here with
            // IllegalStateException and no descriptor is returned.
            BiometricAccuracyDescriptor descriptor = new BiometricAccuracyDescriptor(this);
            descriptor.validate();
            return descriptor;
        }

        public Builder setBlockSlowdown(Integer blockSlowdown) {
            this.blockSlowdown = blockSlowdown;
            return this;
        }

        public Builder setEer(Double EER) {
            this.EER = EER;
            return this;
        }

        public Builder setFaar(Double FAAR) {
            this.FAAR = FAAR;
            return this;
        }

        public Builder setFar(Double FAR) {
            this.FAR = FAR;
            return this;
        }

        public Builder setFrr(Double FRR) {
            this.FRR = FRR;
            return this;
        }

        public Builder setMaxReferenceDataSets(Integer maxReferenceDataSets) {
            this.maxReferenceDataSets = maxReferenceDataSets;
            return this;
        }

        public Builder setMaxRetries(Integer maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }
    }
}
