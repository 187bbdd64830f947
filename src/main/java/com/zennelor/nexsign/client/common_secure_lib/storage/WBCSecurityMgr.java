/*
 * A SecurityMgrCommon subclass whose constructors pass the context, and optionally the armorKey
 * bytes, to the parent, and which reports no TEE support.
 */
package com.zennelor.nexsign.client.common_secure_lib.storage;

import android.content.Context;

import com.zennelor.nexsign.client.common_secure_lib.SecurityMgrCommon;
import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;

public class WBCSecurityMgr extends SecurityMgrCommon {

    public WBCSecurityMgr(Context context) {
        super(context);
    }

    public WBCSecurityMgr(Context context, byte[] armorKey) {
        super(context, armorKey);
    }

    @Override
    public boolean provisioning(SecureStorage.CommonInterface appManager) {
        // Returns false without using appManager, so provisioning through this manager never
        // succeeds.
        return false;
    }

    @Override
    public DeviceStatusType getDeviceStatus(Context context) {
        return DeviceStatusType.TEE_NOT_SUPPORTED;
    }
}
