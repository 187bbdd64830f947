/*
 * Carries the application ID and key ID for a deregistration request and converts it to and from
 * JSON through GsonHelper. Both fromJson and Builder.build end in validate. It requires both
 * values to be present, accepts an empty key ID, and checks the format only of a non-empty one.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * ASM_Deregister 메시지를 나타내는 클래스.
 */
public class DeregisterIn implements Message {
    private final String appID;
    private final String keyID;

    private DeregisterIn(Builder builder) {
        appID = builder.appID;
        keyID = builder.keyID;
    }

    /**
     * Malformed JSON or a null parse result throws IllegalArgumentException. A parsed message that
     * fails validate throws IllegalStateException.
     */
    public static DeregisterIn fromJson(String jsonStr) {
        DeregisterIn instance;
        boolean isValidMessage;

        try {
            instance = GsonHelper.fromJson(jsonStr, DeregisterIn.class);
            isValidMessage = (instance != null);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Preconditions.checkArgument(isValidMessage, "gson.fromJson() return NULL");
        instance.validate();
        return instance;
    }

    public static Builder newBuilder(String appID, String keyID) {
        return new Builder(appID, keyID);
    }

    public String getAppId() {
        return appID;
    }

    public String getKeyId() {
        return keyID;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "DeregisterIn{" +
                "appID='" + appID + '\'' +
                ", keyID='" + keyID + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // appID is only checked for null, so an empty string passes.
        Preconditions.checkState(appID != null, "appID is NULL");
        Preconditions.checkState(keyID != null, "keyID is NULL");
        // An empty keyID skips the format check and is accepted. Any other value must satisfy
        // TypeValidator.isValidKeyId.
        if (!keyID.isEmpty()) {
            Preconditions.checkState(TypeValidator.isValidKeyId(keyID), "keyID is NOT encoded as base64url");
        }
    }

    public static final class Builder implements Message.Builder {

        private final String appID;
        private final String keyID;

        private Builder(String appID, String keyID) {
            this.appID = appID;
            this.keyID = keyID;
        }

        @Override
        public DeregisterIn build() {
            DeregisterIn instance = new DeregisterIn(this);
            instance.validate();
            return instance;
        }
    }
}
