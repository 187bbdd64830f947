// Stand-in for the Samsung Pass SDK's BindListener (com.samsung.android.authfw.pass.sdk.listener),
// which no registry here serves: the result of PassService's bind (0 is success).
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface BindListener {
    void onFinished(int resultCode, AuthenticateResult response);
}
