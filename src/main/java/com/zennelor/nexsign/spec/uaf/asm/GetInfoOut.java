/*
 * Wraps the list of authenticators from a get-info operation and converts it to and from JSON
 * through GsonHelper. Construction by fromJson or Builder.build ends in validate, which walks the
 * list and runs AuthenticatorInfo.validate on each entry. One invalid authenticator therefore
 * rejects the whole message.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * ASM_GetInfo 메시지의 출력 정보를 나타내는 클래스.
 */
public class GetInfoOut implements Message {
    /**
     * Holds the builder's copied list by reference. getAuthenticatorList hands out an immutable
     * copy instead.
     */
    private final List<AuthenticatorInfo> Authenticators;

    private GetInfoOut(Builder builder) {
        this.Authenticators = builder.authenticators;
    }

    public static GetInfoOut fromJson(String jsonStr) {
        GetInfoOut instance;
        boolean isValidMessage;

        try {
            instance = GsonHelper.fromJson(jsonStr, GetInfoOut.class);
            isValidMessage = (instance != null);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Preconditions.checkArgument(isValidMessage, "gson.fromJson() return NULL");
        instance.validate();
        return instance;
    }

    public static Builder newBuilder(List<AuthenticatorInfo> authenticatorList) {
        return new Builder(authenticatorList);
    }

    /**
     * Unlike the list getters of AuthenticatorInfo, this one does not map null to empty.
     * ImmutableList.copyOf would throw NullPointerException on a null list, but both ways of
     * creating an instance run validate, which rejects that case.
     */
    public List<AuthenticatorInfo> getAuthenticatorList() {
        return ImmutableList.copyOf(Authenticators);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "GetInfoOut{" +
                ", Authenticators=" + Authenticators +
                '}';
    }

    /**
     * An empty list passes. The list must be non-null, and each entry must be non-null and valid,
     * with the IllegalStateException from AuthenticatorInfo.validate propagating unchanged.
     */
    @Override
    public void validate() {
        Preconditions.checkState(Authenticators != null, "Authenticators is NULL");
        for (AuthenticatorInfo authenticator : Authenticators) {
            Preconditions.checkState(authenticator != null, "Authenticators has NULL");
            authenticator.validate();
        }
    }

    public static final class Builder implements Message.Builder {

        private List<AuthenticatorInfo> authenticators;

        /**
         * The caller's list is copied so later changes do not affect the message. Null is kept as
         * null and makes build fail in validate.
         */
        private Builder(List<AuthenticatorInfo> authenticators) {
            if (authenticators != null) {
                this.authenticators = new ArrayList<>(authenticators);
            }
        }

        @Override
        public GetInfoOut build() {
            GetInfoOut instance = new GetInfoOut(this);
            instance.validate();
            return instance;
        }
    }
}
