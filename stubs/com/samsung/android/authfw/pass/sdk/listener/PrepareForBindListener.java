// Stand-in for the Samsung Pass SDK's PrepareForBindListener
// (com.samsung.android.authfw.pass.sdk.listener), which no registry here serves: the result of
// PassService's prepareForBind (0 is success).
package com.samsung.android.authfw.pass.sdk.listener;

public interface PrepareForBindListener {
    void onFinished(int resultCode);
}
