/*
 * Represents a deregistration request as an operation header plus a non-empty list of
 * DeregisterAuthenticator entries. Builder copies the caller's list and build() validates it;
 * fromJson() parses through GsonHelper and validates the result itself. validate() requires a
 * header whose op is exactly "Dereg" and leaves the remaining header checks to
 * OperationHeader.validate(). It then checks the list and each entry. getDeregAuthenticatorList()
 * hands out an immutable copy, so callers cannot alter the stored list.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class DeregistrationRequest implements ProtocolMessage {

    private final OperationHeader header;

    private final List<DeregisterAuthenticator> authenticators;

    private DeregistrationRequest(Builder builder) {
        this.header = builder.header;
        this.authenticators = builder.authenticators;
    }

    /**
     * Parse errors and a null result become IllegalArgumentException; rule violations from
     * validate() come out as IllegalStateException.
     */
    public static DeregistrationRequest fromJson(String jsonStr) {
        boolean notNull = false;
        DeregistrationRequest obj = null;
        try {
            obj = GsonHelper.fromJson(jsonStr, DeregistrationRequest.class);
            notNull = (obj != null);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }

        Preconditions.checkArgument(notNull, "gson.fromJson() return NULL");

        obj.validate();

        return obj;
    }

    public static Builder newBuilder(OperationHeader header, List<DeregisterAuthenticator> authenticators) {
        return new Builder(header, authenticators);
    }

    /**
     * ImmutableList.copyOf rejects null elements, and validate() has already excluded them from
     * any built or parsed instance.
     */
    public List<DeregisterAuthenticator> getDeregAuthenticatorList() {
        return ImmutableList.copyOf(authenticators);
    }

    @Override
    public OperationHeader getOperationHeader() {
        return this.header;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "DeregistrationRequest{" +
                "header=" + header +
                ", authenticators=" + authenticators +
                '}';
    }

    @Override
    public void validate() {
        // header
        Preconditions.checkState(this.header != null, "header is NULL");
        // The checks run in this order so that getOp() is never called on a null header and
        // equals() is never called on a null op. An op of "Reg" fails with cur:Reg in the message.
        Preconditions.checkState(this.header.getOp() != null, "header.op is NOT initialized");
        Preconditions.checkState(this.header.getOp().equals("Dereg"), "header.op must be \"Dereg\"(cur:%s)", this.header.getOp());
        
        this.header.validate();

        // authenticators
        Preconditions.checkState(this.authenticators != null, "authenticators is NULL");
        // An empty list is refused, so a valid request always names at least one authenticator.
        // Each entry is then null-checked before its own validate() is called.
        Preconditions.checkState(!this.authenticators.isEmpty(), "authenticators is EMPTY");
        for(DeregisterAuthenticator o : this.authenticators) {
            Preconditions.checkState(o != null, "authenticators has NULL");
            o.validate();
        }
    }


    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

        private final OperationHeader header;

        private List<DeregisterAuthenticator> authenticators;

        /**
         * A null list is kept as null and makes build() fail with "authenticators is NULL". A
         * non-null list is copied, so later changes to the caller's list do not reach the built
         * request.
         */
        public Builder(OperationHeader header, List<DeregisterAuthenticator> authenticators) {
            this.header = header;
            if(authenticators != null) {
                this.authenticators = new ArrayList<>(authenticators);
            }
        }

        @Override
        public DeregistrationRequest build() {
            DeregistrationRequest o = new DeregistrationRequest(this);
            o.validate();
            return o;
        }

    }
}
