/*
 * Wraps the authenticator data list returned for the AUTHENTICATORS action in the REQUEST phase.
 * The action and phase are fixed, so callers pass only the transaction id, code and list.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import java.util.List;

public class UmaAuthenticatorsRequestReturn extends UmaReceiveMessage {

    /**
     * No setter and no null check in this class.
     */
    private final List<UmaAuthenticatorData> authenticators;

    public UmaAuthenticatorsRequestReturn(String transId, int code,
                                          List<UmaAuthenticatorData> authenticators) {
        super(Actions.AUTHENTICATORS, Phases.REQUEST, transId, code);
        this.authenticators = authenticators;
    }

    public List<UmaAuthenticatorData> getAuthenticators() {
        return authenticators;
    }
}
