/*
 * Wraps a transport Token for SDK callers, forwarding its type and value. The constructor rejects
 * null with IllegalArgumentException, which ServerResponse relies on to skip null tokens.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

public class Token {

    public final com.zennelor.nexsign.spec.uaf.transport.Token delegate;

    public Token(com.zennelor.nexsign.spec.uaf.transport.Token token) {
        Preconditions.checkArgument(token != null, "token is null");
        delegate = token;
    }

    public String getType() {
        return delegate.getType();
    }

    public String getValue() {
        return delegate.getValue();
    }

    /**
     * Includes the value unabridged, unlike the icon shortening in Authenticator.
     */
    @Override
    public String toString() {
        return "Token{" +
                "type='" + delegate.getType() + '\'' +
                ", value='" + delegate.getValue() + '\'' +
                '}';
    }

}
