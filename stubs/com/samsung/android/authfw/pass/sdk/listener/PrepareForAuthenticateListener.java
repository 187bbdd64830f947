// Stand-in for the Samsung Pass SDK's PrepareForAuthenticateListener
// (com.samsung.android.authfw.pass.sdk.listener), which no registry here serves: the result of
// PassService's prepareForAuthenticate (0 is success).
package com.samsung.android.authfw.pass.sdk.listener;

public interface PrepareForAuthenticateListener {
    void onFinished(int resultCode);
}
