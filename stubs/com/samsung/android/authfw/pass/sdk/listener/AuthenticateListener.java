// Stand-in for the Samsung Pass SDK's AuthenticateListener (com.samsung.android.authfw.pass.sdk.listener),
// which no registry here serves: the result of PassService's authenticate (0 is success).
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface AuthenticateListener {
    void onFinished(int resultCode, AuthenticateResult response);
}
