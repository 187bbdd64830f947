/*
 * Holds six string values as an immutable Message, all required. It is created through Builder or
 * parsed from JSON and serialized with toJson(). validate() only checks that each of the six is
 * non-null and does not inspect their content or format. Both build() and fromJson() call
 * validate() before returning.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class EcdaaTrustAnchor implements Message {

    private final String X;
    private final String Y;
    private final String c;
    private final String sx;
    private final String sy;
    private final String G1Curve;

    private EcdaaTrustAnchor(Builder builder) {
        X = builder.X;
        Y = builder.Y;
        c = builder.c;
        sx = builder.sx;
        sy = builder.sy;
        G1Curve = builder.G1Curve;
    }

    /**
     * Parser exceptions and a null result become IllegalArgumentException. validate() then runs,
     * because a parsed anchor never passes through build().
     */
    public static EcdaaTrustAnchor fromJson(String json) {
        EcdaaTrustAnchor anchor;
        try {
            anchor = GsonHelper.fromJson(json, EcdaaTrustAnchor.class);
        } catch (JsonSyntaxException | NullPointerException
                | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
        checkArgument(anchor != null, "gson.fromJson() return NULL");
        anchor.validate();
        return anchor;
    }

    public static Builder newBuilder(String X, String Y, String c, String sx, String sy,
                                     String G1Curve) {
        return new Builder(X, Y, c, sx, sy, G1Curve);
    }

    public String getC() {
        return c;
    }

    public String getG1Curve() {
        return G1Curve;
    }

    public String getSx() {
        return sx;
    }

    public String getSy() {
        return sy;
    }

    public String getX() {
        return X;
    }

    public String getY() {
        return Y;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "EcdaaTrustAnchor{" +
                "X=" + X +
                ", Y=" + Y +
                ", c=" + c +
                ", sx=" + sx +
                ", sy=" + sy +
                ", G1Curve=" + G1Curve +
                '}';
    }

    @Override
    public void validate() {
        // Checks run in field order, and the first null field ends validation with an
        // IllegalStateException naming that field.
        checkState(X != null, "X is NULL");
        checkState(Y != null, "Y is NULL");
        checkState(c != null, "c is NULL");
        checkState(sx != null, "sx is NULL");
        checkState(sy != null, "sy is NULL");
        checkState(G1Curve != null, "G1Curve is NULL");
    }

    public static final class Builder implements Message.Builder {

        private final String X;
        private final String Y;
        private final String c;
        private final String sx;
        private final String sy;
        private final String G1Curve;

        /**
         * The constructor and newBuilder() take the same six values in the same order, and nothing
         * is checked until build(). All six fields are final and there are no setters, so one
         * builder always produces anchors with the same values.
         */
        public Builder(String X, String Y, String c, String sx, String sy, String G1Curve) {
            this.X = X;
            this.Y = Y;
            this.c = c;
            this.sx = sx;
            this.sy = sy;
            this.G1Curve = G1Curve;
        }

        @Override
        public EcdaaTrustAnchor build() {
            EcdaaTrustAnchor ecdaaTrustAnchor = new EcdaaTrustAnchor(this);
            ecdaaTrustAnchor.validate();
            return ecdaaTrustAnchor;
        }
    }
}
