/*
 * Describes PNG image header values and an optional palette as an immutable Message, built through
 * Builder or parsed from JSON and serialized with toJson(). The seven header values are required
 * and fixed when newBuilder() creates the builder. The palette list is copied on the way in and on
 * the way out, so neither the caller's list nor the stored one can be changed from outside.
 * validate() runs at the end of both build() and fromJson(): it checks each header value, then
 * each palette entry through that entry's own validate().
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isOctet;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedLong;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "a PNG image characteristics as defined in the PNG [PNG] spec for IHDR (image header)" +
        " and PLTE (palette table)")
public class DisplayPngCharacteristicsDescriptor implements Message {

    @ApiModelProperty("${displayPngCharacteristicsDescriptor.width}")
    private final Integer width;

    @ApiModelProperty("${displayPngCharacteristicsDescriptor.height}")
    private final Integer height;

    @ApiModelProperty("${displayPngCharacteristicsDescriptor.bitDepth}")
    private final Integer bitDepth;

    @ApiModelProperty("${displayPngCharacteristicsDescriptor.colorType}")
    private final Integer colorType;

    @ApiModelProperty("${displayPngCharacteristicsDescriptor.compression}")
    private final Integer compression;

    @ApiModelProperty("${displayPngCharacteristicsDescriptor.filter}")
    private final Integer filter;

    @ApiModelProperty("${displayPngCharacteristicsDescriptor.interlace}")
    private final Integer interlace;

    /**
     * Either null, meaning no palette, or a non-empty list with no null entries; validate()
     * rejects an empty list.
     */
    @ApiModelProperty("${displayPngCharacteristicsDescriptor.plte}")
    private final List<RgbPalletteEntry> plte;

    private DisplayPngCharacteristicsDescriptor(Builder builder) {
        width = builder.width;
        height = builder.height;
        bitDepth = builder.bitDepth;
        colorType = builder.colorType;
        compression = builder.compression;
        filter = builder.filter;
        interlace = builder.interlace;
        plte = builder.plte;
    }

    /**
     * Parser exceptions and a null result become IllegalArgumentException. validate() then applies
     * the checks that build() would, since the parsed object bypasses Builder.
     */
    public static DisplayPngCharacteristicsDescriptor fromJson(String json) {
        DisplayPngCharacteristicsDescriptor descriptor;
        try {
            descriptor =
                    GsonHelper.fromJson(json, DisplayPngCharacteristicsDescriptor.class);
        } catch (JsonSyntaxException | NullPointerException
                | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
        checkArgument(descriptor != null, "gson.fromJson() return NULL");
        descriptor.validate();
        return descriptor;
    }

    public static Builder newBuilder(int width, int height, int bitDepth, int colorType,
                                     int compression, int filter, int interlace) {
        return new Builder(width, height, bitDepth, colorType, compression, filter, interlace);
    }

    /**
     * The int getters unbox the stored Integer. validate() requires all seven header values, so
     * they are non-null on instances from build() or fromJson().
     */
    public int getBitDepth() {
        return bitDepth;
    }

    public int getColorType() {
        return colorType;
    }

    public int getCompression() {
        return compression;
    }

    public int getFilter() {
        return filter;
    }

    public int getHeight() {
        return height;
    }

    public int getInterlace() {
        return interlace;
    }

    /**
     * Returns a new immutable copy on each call, or null when no palette was given.
     * ImmutableList.copyOf rejects null elements, which validate() already excludes on validated
     * instances.
     */
    public List<RgbPalletteEntry> getPlte() {
        return plte == null ? null : ImmutableList.copyOf(plte);
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "DisplayPNGCharacteristicsDescriptor{" +
                "width=" + width +
                ", height=" + height +
                ", bitDepth=" + bitDepth +
                ", colorType=" + colorType +
                ", compression=" + compression +
                ", filter=" + filter +
                ", interlace=" + interlace +
                ", plte=" + plte +
                '}';
    }

    @Override
    public void validate() {
        // width and height are checked with isUnsignedLong, while the five single-value fields are
        // checked with isOctet on their short value. Each is null-checked first so a missing field
        // reports its own message.
        checkState(width != null, "width is NULL");
        checkState(isUnsignedLong(width), "width is invalid value : ", width);
        checkState(height != null, "height is NULL");
        checkState(isUnsignedLong(height), "height is invalid value : ", height);
        checkState(bitDepth != null, "bitDepth is NULL");
        checkState(isOctet(bitDepth.shortValue()),
                "bitDepth is invalid value : ", bitDepth.shortValue());
        checkState(colorType != null, "colorType is NULL");
        checkState(isOctet(colorType.shortValue()),
                "colorType is invalid value : ", colorType.shortValue());
        checkState(compression != null, "compression is NULL");
        checkState(isOctet(compression.shortValue()),
                "compression is invalid value : ", compression.shortValue());
        checkState(filter != null, "filter is NULL");
        checkState(isOctet(filter.shortValue()), "filter is invalid value : ", filter.shortValue());
        checkState(interlace != null, "interlace is NULL");
        checkState(isOctet(interlace.shortValue()),
                "interlace is invalid value : ", interlace.shortValue());

        // A missing palette is allowed, but a present one must be non-empty. Each entry is
        // null-checked before its own validate() is called, and the first failing entry stops the
        // loop with its exception.
        if (plte != null) {
            checkState(!plte.isEmpty(), "plte is EMPTY");

            for (RgbPalletteEntry entry : plte) {
                checkState(entry != null, "plte has NULL");
                entry.validate();
            }
        }
    }

    /**
     * The type is public but its constructor is private, so builders come only from newBuilder().
     */
    public static final class Builder implements Message.Builder {
        private final Integer width;
        private final Integer height;
        private final Integer bitDepth;
        private final Integer colorType;
        private final Integer compression;
        private final Integer filter;
        private final Integer interlace;

        private List<RgbPalletteEntry> plte;

        // Builder cannot create directly
        private Builder(int width, int height, int bitDepth, int colorType, int compression,
                        int filter, int interlace) {
            this.width = width;
            this.height = height;
            this.bitDepth = bitDepth;
            this.colorType = colorType;
            this.compression = compression;
            this.filter = filter;
            this.interlace = interlace;
        }

        @Override
        public DisplayPngCharacteristicsDescriptor build() {
            DisplayPngCharacteristicsDescriptor descriptor =
                    new DisplayPngCharacteristicsDescriptor(this);
            // Validation happens here, so out-of-range header values passed to newBuilder() only
            // fail when build() is called.
            descriptor.validate();
            return descriptor;
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the
         * descriptor. Passing null is ignored and leaves any earlier list in place, so a palette
         * cannot be cleared once set. An empty list is accepted here but fails build().
         */
        public Builder setPlteList(List<RgbPalletteEntry> plteList) {
            if (plteList != null) {
                this.plte = new ArrayList<>(plteList);
            }

            return this;
        }
    }
}
