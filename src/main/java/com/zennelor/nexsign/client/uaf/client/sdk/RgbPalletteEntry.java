/*
 * Read-only SDK view of one palette colour from the metadata statement layer. The constructor
 * rejects a null source with IllegalArgumentException, which is how the palette conversion in
 * DisplayPngCharacteristicsDescriptor drops null entries. Each channel getter reads the delegate
 * directly.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

public class RgbPalletteEntry {
    public final com.zennelor.nexsign.spec.common.metadata.statement.RgbPalletteEntry delegate;

    public RgbPalletteEntry(com.zennelor.nexsign.spec.common.metadata.statement.RgbPalletteEntry rgbPalletteEntry) {
        Preconditions.checkArgument(rgbPalletteEntry != null, "rgbPalletteEntry is null");
        delegate = rgbPalletteEntry;
    }

    public int getB() {
        return delegate.getB();
    }

    public int getG() {
        return delegate.getG();
    }

    public int getR() {
        return delegate.getR();
    }

    @Override
    public String toString() {
        return "rgbPalletteEntry{" +
                "r=" + delegate.getR() +
                ", g=" + delegate.getG() +
                ", b=" + delegate.getB() +
                '}';
    }

}
