/*
 * Pairs a transport ReturnUafRequest with the response header map it came with. It forwards the
 * status code, UAF request, operation and lifetime to the delegate, and its constructor rejects a
 * null delegate with IllegalArgumentException.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;

import java.util.Map;

public class ReturnUafRequest {
    public final com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest delegate;
    /**
     * Unlike the delegate, this map is not null-checked, so it may be null. It is stored as the
     * same reference the caller passed, so later changes to that map show through
     * getResponseHeader.
     */
    public final Map<String, String> responseHeader;

    public ReturnUafRequest(com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest returnUafRequest, Map<String, String> responseHeader) {
        Preconditions.checkArgument(returnUafRequest != null, "returnUafRequest is null");
        delegate = returnUafRequest;
        this.responseHeader = responseHeader;
    }

    public Long getLifetimeMillis() {
        return delegate.getLifetimeMillis();
    }

    public String getOperation() {
        return delegate.getOperation();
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

    public String getUafRequest() {
        return delegate.getUafRequest();
    }

    /**
     * Turns the numeric status code into its name through UafStatusCode.stringValueOf and leaves
     * the header map out.
     */
    @Override
    public String toString() {
        return "ReturnUafRequest{" +
                "statusCode=" + UafStatusCode.stringValueOf(delegate.getStatusCode()) +
                ", uafRequest='" + delegate.getUafRequest() + '\'' +
                ", op='" + delegate.getOperation() + '\'' +
                ", lifetimeMillis=" + delegate.getLifetimeMillis() +
                '}';
    }

}
