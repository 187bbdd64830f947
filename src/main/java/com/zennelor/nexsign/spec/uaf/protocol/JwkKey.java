/*
 * Holds a key as kty, crv and two coordinates x and y. An instance is created through Builder or
 * fromJson(), and validate() checks it on both paths. validate() only requires kty and crv to be
 * non-empty and does not restrict their values. x and y must each be base64url text that decodes
 * to exactly 32 bytes. All four fields are final and set once, so an instance that passed
 * validation keeps passing.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class JwkKey implements Message {

    private final String kty;
    
    private final String crv;

    private final String x;

    private final String y;

    private JwkKey(Builder builder) {
        this.kty = builder.kty;
        this.crv = builder.crv;
        this.x = builder.x;
        this.y = builder.y;
    }

    /**
     * Parse errors and a null parse result fail with IllegalArgumentException before validate()
     * runs.
     */
    public static JwkKey fromJson(String jsonStr) {
        boolean notNull = false;
        JwkKey obj = null;
        try {
            obj = GsonHelper.fromJson(jsonStr, JwkKey.class);
            notNull = (obj != null);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }

        Preconditions.checkArgument(notNull, "gson.fromJson() return NULL");

        obj.validate();

        return obj;
    }

    public static Builder newBuilder(String kty, String crv, String x, String y) {
        return new Builder(kty, crv, x, y);
    }

    public String getCrv() {
        return crv;
    }

    public String getKty() {
        return kty;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "JwkKey{" +
                "kty='" + kty + '\'' +
                ", crv='" + crv + '\'' +
                ", x='" + x + '\'' +
                ", y='" + y + '\'' +
                '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.kty != null, "kty is NULL");
        Preconditions.checkState(!this.kty.isEmpty(), "kty is EMPTY");

        Preconditions.checkState(this.crv != null, "crv is NULL");
        Preconditions.checkState(!this.crv.isEmpty(), "crv is EMPTY");

        Preconditions.checkState(this.x != null, "x is NULL");
        Preconditions.checkState(!this.x.isEmpty(), "x is EMPTY");

        // A 32-byte value encodes to 44 base64url characters with one '=' of padding, while a
        // value decoding to 31 or 33 bytes fails the length check. That check's
        // IllegalStateException passes through this catch, which only replaces the decoder's
        // IllegalArgumentException with the base64url message.
        try {
            byte[] rawX = BaseEncoding.base64Url().decode(this.x);
            Preconditions.checkState(rawX.length == 32, "Length of raw x isn'tools 32 byte(cur:%s)", rawX.length);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("x is NOT encoded as base64url");
        }

        Preconditions.checkState(this.y != null, "y is NULL");
        Preconditions.checkState(!this.y.isEmpty(), "y is EMPTY");

        // Same rules as for x, applied to y after y's own null and empty checks.
        try {
            byte[] rawY = BaseEncoding.base64Url().decode(this.y);
            Preconditions.checkState(rawY.length == 32, "Length of raw y isn'tools 32 byte(cur:%s)", rawY.length);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("y is NOT encoded as base64url");
        }
    }


    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

        private final String kty;

        private final String crv;

        private final String x;

        private final String y;

        /**
         * Takes all four values at once and offers no setters, so a builder is never partly
         * filled; build() then validates the values.
         */
        private Builder(String kty, String crv, String x, String y) {
            this.kty = kty;
            this.crv = crv;
            this.x = x;
            this.y = y;
        }


        @Override
        public JwkKey build() {
            JwkKey o = new JwkKey(this);
            o.validate();
            return o;
        }
    }
}
