/*
 * Callback that receives an operation's request code, result code and result Intent.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import android.content.Intent;

public interface OperationResultListener {
    void onOperationResult(int requestCode, int resultCode, Intent data);
}
