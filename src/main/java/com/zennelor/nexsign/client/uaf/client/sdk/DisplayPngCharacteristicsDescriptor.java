/*
 * Wraps a PNG display characteristics descriptor from the metadata statement layer for SDK
 * callers. The scalar getters forward directly to the delegate. The palette list is rebuilt into
 * SDK RgbPalletteEntry wrappers on each call; a null list stays null, and elements the wrapper
 * rejects are dropped.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class DisplayPngCharacteristicsDescriptor {
    public final com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor delegate;

    public DisplayPngCharacteristicsDescriptor(com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor displayPngCharacteristicsDescriptor) {
        Preconditions.checkArgument(displayPngCharacteristicsDescriptor != null, "displayPngCharacteristicsDescriptor is null");
        delegate = displayPngCharacteristicsDescriptor;
    }

    public int getBitDepth() {
        return delegate.getBitDepth();
    }

    /**
     * The name here is spelled "Colour", but it reads the delegate's getColorType, so the two
     * names have to be kept in step when renaming.
     */
    public int getColourType() {
        return delegate.getColorType();
    }

    public int getCompression() {
        return delegate.getCompression();
    }

    public int getFilter() {
        return delegate.getFilter();
    }

    public int getHeight() {
        return delegate.getHeight();
    }

    public int getInterlace() {
        return delegate.getInterlace();
    }

    /**
     * Reads the delegate's getPlte and wraps each entry. The RgbPalletteEntry constructor throws
     * IllegalArgumentException on null, so a source of [entry, null, entry] returns a two-element
     * list.
     */
    public List<RgbPalletteEntry> getPlteList() {
        List<com.zennelor.nexsign.spec.common.metadata.statement.RgbPalletteEntry> plteList = delegate
                .getPlte();
        if (plteList == null) {
            return null;
        }

        List<RgbPalletteEntry> rgbPalletteEntryList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.common.metadata.statement.RgbPalletteEntry rgbPalletteEntry : plteList) {
            try {
                rgbPalletteEntryList.add(new RgbPalletteEntry(rgbPalletteEntry));
            } catch (IllegalArgumentException e) {
                // Do nothing.
            }

        }
        return rgbPalletteEntryList;
    }

    public int getWidth() {
        return delegate.getWidth();
    }

    /**
     * Prints the delegate's raw palette, so null palette entries appear here even though
     * getPlteList drops them.
     */
    @Override
    public String toString() {
        return "DisplayPNGCharacteristicsDescriptor{" +
                "width=" + delegate.getWidth() +
                ", height=" + delegate.getHeight() +
                ", bitDepth=" + delegate.getBitDepth() +
                ", colourType=" + delegate.getColorType() +
                ", compression=" + delegate.getCompression() +
                ", filter=" + delegate.getFilter() +
                ", interlace=" + delegate.getInterlace() +
                ", plte=" + delegate.getPlte() +
                '}';
    }

}
