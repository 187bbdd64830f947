// Stand-in for the Samsung Pass SDK's AuthenticateResult
// (com.samsung.android.authfw.pass.common.args), which no registry here serves. Each value is
// base64url text (no padding): the service token is "payload.signature", the certificates are
// X.509 DER, the bind assertion is the device root key's signature; values an operation does not
// produce are null.
package com.samsung.android.authfw.pass.common.args;

public final class AuthenticateResult {
    private final String svcAuthToken;
    private final String bindAssertion;
    private final String deviceRootKeyCert;
    private final String accountKeyCert;

    public AuthenticateResult(String svcAuthToken, String bindAssertion, String deviceRootKeyCert,
            String accountKeyCert) {
        this.svcAuthToken = svcAuthToken;
        this.bindAssertion = bindAssertion;
        this.deviceRootKeyCert = deviceRootKeyCert;
        this.accountKeyCert = accountKeyCert;
    }

    public String getSvcAuthToken() {
        return svcAuthToken;
    }

    public String getBindAssertion() {
        return bindAssertion;
    }

    public String getDeviceRootKeyCert() {
        return deviceRootKeyCert;
    }

    public String getAccountKeyCert() {
        return accountKeyCert;
    }
}
