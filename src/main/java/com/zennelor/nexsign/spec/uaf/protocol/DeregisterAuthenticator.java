/*
 * Pairs an aaid with a keyID as an immutable value object that can be built, parsed from JSON
 * through GsonHelper and serialized back. Equality and hashing use both fields, so two instances
 * with the same pair are interchangeable as set members or map keys. validate() performs no
 * checks, so build() and fromJson() accept whatever values they are given.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class DeregisterAuthenticator implements Message {

    private final String aaid;

    private final String keyID;

    private DeregisterAuthenticator(Builder builder) {
        this.aaid = builder.aaid;
        this.keyID = builder.keyID;
    }

    /**
     * Only a JSON parse error or a null parse result fails here, and each fails as
     * IllegalArgumentException.
     */
    public static DeregisterAuthenticator fromJson(String jsonStr) {
        boolean notNull = false;
        DeregisterAuthenticator obj = null;
        try {
            obj = GsonHelper.fromJson(jsonStr, DeregisterAuthenticator.class);
            notNull = (obj != null);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }

        Preconditions.checkArgument(notNull, "gson.fromJson() return NULL");

        obj.validate();

        return obj;
    }

    /**
     * Both values are fixed when the builder is created; Builder offers no setters.
     */
    public static Builder newBuilder(String aaid, String keyId) {
        return new Builder(aaid, keyId);
    }

    /**
     * Compares exact runtime classes, so a subclass instance never equals a
     * DeregisterAuthenticator. It then compares aaid and keyID with String.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeregisterAuthenticator that = (DeregisterAuthenticator) o;

        if (!aaid.equals(that.aaid)) return false;
        return keyID.equals(that.keyID);

    }

    public String getAaid() {
        return aaid;
    }

    public String getKeyID() {
        return keyID;
    }

    /**
     * Combines the same two fields that equals() uses, computed as 31 times aaid's hash plus
     * keyID's hash, so equal objects get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = aaid.hashCode();
        result = 31 * result + keyID.hashCode();
        return result;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "DeregisterAuthenticator{" +
                "aaid='" + aaid + '\'' +
                ", keyID='" + keyID + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // dummy
    }


    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

        private final String aaid;

        private final String keyID;

        /**
         * Stores the pair unchecked; build() then calls validate().
         */
        private Builder(String aaid, String keyId) {
            this.aaid = aaid;
            this.keyID = keyId;
        }


        @Override
        public DeregisterAuthenticator build() {
            DeregisterAuthenticator o = new DeregisterAuthenticator(this);
            o.validate();
            return o;
        }


    }
}
