/*
 * Wraps a device id string and rejects null at construction with IllegalArgumentException, while
 * an empty string is accepted. RpContext.Builder.setDeviceId() unwraps it.
 */
package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.common.base.Preconditions;

public class DeviceIdInfo {
    private final String devIdInfo;

    public DeviceIdInfo(String devIdInfo) {
        Preconditions.checkArgument(devIdInfo != null, "deviceIdInfo is NULL");
        this.devIdInfo = devIdInfo;
    }

    public String getDeviceIdInfo() {
        return devIdInfo;
    }
}
