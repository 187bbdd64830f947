// Stand-in for the Samsung Pass SDK's UnbindListener (com.samsung.android.authfw.pass.sdk.listener),
// which no registry here serves: the result of PassService's unbind (0 is success).
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface UnbindListener {
    void onFinished(int resultCode, AuthenticateResult response);
}
