/*
 * Deprecated set of named device status values about TEE; the enum carries no fields or behaviour.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

@Deprecated
public enum TEEDeviceStatusType {
    TEE_SUPPORTED,
    TEE_NOT_SUPPORTED,
    TEE_ACTIVATED,
    TEE_NOT_ACTIVATED,
    FIRMWARE_UPDATE_REQUIRED,
    INSTALL_PROXYAPP_REQUIRED,
    SECURITY_POLICY_UPDATE_REQUIRED,
    TEE_PROXY_UNREACHABLE_ERROR,
    TEE_LICENSE_REQUIRED,
    TEE_IS_PROVISIONING_NOW
}
