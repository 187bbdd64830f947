// Stand-in for the Samsung Pass SDK's PrepareForUnbindListener
// (com.samsung.android.authfw.pass.sdk.listener), which no registry here serves: the result of
// PassService's prepareForUnbind (0 is success).
package com.samsung.android.authfw.pass.sdk.listener;

public interface PrepareForUnbindListener {
    void onFinished(int resultCode);
}
