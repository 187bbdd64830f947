/*
 * Callback that reports the end of provisioning with a boolean result.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

public interface ProvisioningListener {
    void onFinish(boolean result);
}
