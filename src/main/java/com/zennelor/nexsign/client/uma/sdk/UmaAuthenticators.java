/*
 * Serializable holder for a list of UmaAuthenticator objects. The list reference is kept as
 * passed, not copied, so later changes to that list show through the getter.
 */
package com.zennelor.nexsign.client.uma.sdk;

import java.io.Serializable;
import java.util.List;

public class UmaAuthenticators implements Serializable {
    static final long serialVersionUID = 101664367076117085L;
    private final List<UmaAuthenticator> authenticators;

    public UmaAuthenticators(List<UmaAuthenticator> authenticators) {
        this.authenticators = authenticators;
    }

    public List<UmaAuthenticator> getUmaAuthenticators() {
        return this.authenticators;
    }
}
