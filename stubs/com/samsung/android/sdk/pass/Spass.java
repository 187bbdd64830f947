// Stand-in for the Samsung Spass SDK's Spass (com.samsung.android.sdk.pass), which no registry here
// serves. It reports the features of the phone that SpassDevice describes.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    private boolean initialized;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!SpassDevice.sdkSupported) {
            throw new SsdkUnsupportedException("Spass is not supported on this device");
        }
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        if (!initialized) {
            throw new IllegalStateException("Spass is not initialized");
        }
        if (type < 0 || type > 4) {
            throw new IllegalArgumentException("unknown feature type " + type);
        }
        return SpassDevice.features.contains(type);
    }
}
