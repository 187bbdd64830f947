/*
 * Groups the appID, the server challenge, the facetID and a ChannelBinding into one immutable
 * object. It is built through Builder or parsed through fromJson(), and validate() runs on both
 * paths. validate() checks the fields in declaration order and stops at the first failure. It
 * leaves the challenge format to TypeValidator.isValidServerChallenge and the binding to
 * ChannelBinding.validate(). The binding object itself is required even though every field inside
 * it may be null.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

public class FinalChallengeParams implements Message {

    private final String appID;

    private final String challenge;

    private final String facetID;

    private final ChannelBinding channelBinding;

    private FinalChallengeParams(Builder builder) {
        this.appID = builder.appID;
        this.challenge = builder.challenge;
        this.facetID = builder.facetID;
        this.channelBinding = builder.channelBinding;
    }

    public static FinalChallengeParams fromJson(String jsonStr) {
        boolean notNull = false;
        FinalChallengeParams obj = null;
        try {
            // Parse errors and a null parse result are wrapped in IllegalArgumentException; rule
            // violations surface from validate() as IllegalStateException.
            obj = GsonHelper.fromJson(jsonStr, FinalChallengeParams.class);
            notNull = (obj != null);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }

        Preconditions.checkArgument(notNull, "gson.fromJson() return NULL");

        obj.validate();

        return obj;
    }

    public static Builder newBuilder(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
        return new Builder(appID, challenge, facetID, channelBinding);
    }

    public String getAppID() {
        return appID;
    }

    public ChannelBinding getChannelBinding() {
        return channelBinding;
    }

    public String getFacetID() {
        return facetID;
    }

    /**
     * Returns the challenge field under a getter name that differs from the field name.
     */
    public String getServerChallenge() {
        return challenge;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "FinalChallengeParams{" +
                "appID='" + appID + '\'' +
                ", challenge='" + challenge + '\'' +
                ", facetID='" + facetID + '\'' +
                ", tlsData=" + channelBinding +
                '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.appID != null, "appID is NULL");

        // A 512-character appID passes and a 513-character one fails with cur:513. The lower bound
        // of 1 also rejects an empty string.
        Preconditions.checkState(Range.closed(1, 512).contains(this.appID.length()),
                "Length of appID is invalid(cur:%s, max:512)", this.appID.length());

        Preconditions.checkState(this.challenge != null, "challenge is NULL");

        Preconditions.checkState(!this.challenge.isEmpty(), "challenge is EMPTY");

        // When isValidServerChallenge returns false, checkState throws IllegalStateException with
        // the length message, and this catch does not intercept it. Only an
        // IllegalArgumentException thrown from inside the validator is replaced by the base64url
        // message.
        try {
            Preconditions.checkState(TypeValidator.isValidServerChallenge(this.challenge),
                    "Length of raw challenge is invalid(min:8, max:64)");
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("challenge is NOT encoded as base64url");
        }

        Preconditions.checkState(this.facetID != null, "facetID is NULL");

        // Same 1 to 512 character rule as appID.
        Preconditions.checkState(Range.closed(1, 512).contains(this.facetID.length()),
                "Length of facetID is invalid(cur:%s, max:512)", this.facetID.length());

        // A missing binding is rejected here, before its own validate() is called; that method
        // accepts any field left null.
        Preconditions.checkState(this.channelBinding != null, "tlsData is NULL");

        this.channelBinding.validate();
    }


    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

        private final String appID;

        private final String challenge;

        private final String facetID;

        private final ChannelBinding channelBinding;

        /**
         * Stores the arguments unchecked; build() runs validate() afterwards.
         */
        private Builder(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
            this.appID = appID;
            this.challenge = challenge;
            this.facetID = facetID;
            this.channelBinding = channelBinding;
            }


        @Override
        public FinalChallengeParams build() {
            FinalChallengeParams o = new FinalChallengeParams(this);
            o.validate();
            return o;
        }
    }
}
