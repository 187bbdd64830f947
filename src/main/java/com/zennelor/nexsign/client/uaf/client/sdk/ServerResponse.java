/*
 * Pairs a transport ServerResponse with the response header map it came with, forwarding the
 * status, description, location, post data and new UAF request to the delegate. The additional
 * token list is rebuilt into SDK Token wrappers on each call. A null list stays null, and null
 * tokens are skipped because the Token constructor rejects them.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerResponse {
    public final com.zennelor.nexsign.spec.uaf.transport.ServerResponse delegate;
    /**
     * Only the delegate is null-checked. This map can be null, and it is kept as the same
     * reference the caller passed.
     */
    public final Map<String, String> responseHeader;

    public ServerResponse(com.zennelor.nexsign.spec.uaf.transport.ServerResponse serverResponse, Map<String, String> responseHeader) {
        Preconditions.checkArgument(serverResponse != null, "serverResponse is null");
        delegate = serverResponse;
        this.responseHeader = responseHeader;
    }

    /**
     * A source of two tokens where one is null yields a one-element list. An empty source yields
     * an empty list, not null.
     */
    public List<Token> getAdditionalTokenList() {
        List<com.zennelor.nexsign.spec.uaf.transport.Token> additionalTokenList = delegate.getAdditionalTokenList();
        if (additionalTokenList == null) {
            return null;
        }

        List<Token> tokenList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.uaf.transport.Token token : additionalTokenList) {
            try {
                tokenList.add(new Token(token));
            } catch (IllegalArgumentException e) {
                // Do nothing.
            }
        }
        return tokenList;
    }

    public String getDescription() {
        return delegate.getDescription();
    }

    public String getLocation() {
        return delegate.getLocation();
    }

    public String getNewUafRequest() {
        return delegate.getNewUafRequest();
    }

    public String getPostData() {
        return delegate.getPostData();
    }

    /**
     * @return A Map containing the response header
     */
    public Map<String, String> getResponseHeader() {
        return responseHeader;
    }

    public int getStatusCode() {
        return delegate.getStatusCode();
    }

    /**
     * Shows the status code by name via UafStatusCode.stringValueOf and prints the delegate's raw
     * token list, including any null tokens the getter skips. Headers are not printed.
     */
    @Override
    public String toString() {
        return "ServerResponse{" +
                "statusCode=" + UafStatusCode.stringValueOf(
                delegate.getStatusCode()) +
                ", description='" + delegate.getDescription() + '\'' +
                ", additionalTokens=" + delegate.getAdditionalTokenList() +
                ", location='" + delegate.getLocation() + '\'' +
                ", postData='" + delegate.getPostData() + '\'' +
                ", newUAFRequest='" + delegate.getNewUafRequest() + '\'' +
                '}';
    }

}
