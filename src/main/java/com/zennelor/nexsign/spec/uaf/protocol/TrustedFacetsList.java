package com.zennelor.nexsign.spec.uaf.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Message which lets an FIDO Server advertise the AppIDs to be trusted for enrollment and
 * transaction confirmation when several mutually untrusted entities are behind the same server
 * domain.<br>
 *
 * According to the UAF specification, a {@code TrustedFacetsList} must be a JSON array in order to
 * simplify parsing and avoid ambiguity that might result from multiple root-level JSON structures.
 * This class wraps that list of {@code TrustedFacets}.
 *
 * @see TrustedFacets
 */
public class TrustedFacetsList implements Message {
    private final List<TrustedFacets> trustedFacets;

    private TrustedFacetsList(Builder builder) {
        trustedFacets = builder.trustedFacets;
    }

    /**
     * Parses the specified JSON and returns a parsed {@code TrustedFacetsList} instance.
     *
     * @param json JSON string
     * @return parsed {@code TrustedFacetsList} instance
     * @throws IllegalArgumentException when the argument JSON string is not a valid
     */
    public static TrustedFacetsList fromJson(String json) {
        TrustedFacetsList trustedFacetsList = null;
        boolean valid = false;

        try {
            // Parsed as a class, not as a List type, so the JSON shape must match this class's
            // trustedFacets field rather than a bare array.
            trustedFacetsList = GsonHelper.fromJson(json, TrustedFacetsList.class);
            valid = (trustedFacetsList != null);

        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        checkArgument(valid, "gson.fromJson() return NULL");

        trustedFacetsList.validate();

        return trustedFacetsList;
    }

    /**
     * Creates {@code Builder} to create an {@code TrustedFacetsList} instance.
     * 
     * @param trustedFacets The list of {@code TrustedFacets} instances
     * @return a builder instance
     */
    public static Builder newBuilder(List<TrustedFacets> trustedFacets) {

        return new Builder(trustedFacets);
    }

    /**
     * Returns the {@code TrustedFacets} list of this message.
     * 
     * @return trusted facets list
     */
    public List<TrustedFacets> getTrustedFacetsList() {
        return ImmutableList.copyOf(trustedFacets);
    }

    /**
     * Returns JSON representation of this message.
     * 
     * @return JSON string
     */
    @Override
    public String toJson() {
        // This serializes the wrapper object, not a bare array, so it uses the same shape that
        // fromJson expects.
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "TrustedFacetsList" + "{"
                + "trustedFacets=" + trustedFacets
                + '}';
    }

    /**
     * Checks if this message follows the FIDO UAF protocol semantics.
     * 
     * @throws IllegalStateException if this message is not valid
     */
    @Override
    public void validate() {
        // Unlike the other lists here, an empty list passes, and ids are not checked for
        // duplicates.
        checkState(trustedFacets != null, "trustedFacets is NULL");
        for (TrustedFacets trustedFacet : trustedFacets) {
            checkState(trustedFacet != null, "trustedFacets has NULL");
            trustedFacet.validate();
        }
    }

    /**
     * The Builder for the {@code TrustedFacetsList}.<br>
     *
     * Usage: {@code TrustedFacetsList message = TrustedFacetsList.newBuilder(trustedFacets
     * ).build()}
     * <p>
     *
     * The returned {@code TrustedFacetsList} instance validates its state.
     */
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {
        private List<TrustedFacets> trustedFacets;

        public Builder(List<TrustedFacets> trustedFacets) {
            if (trustedFacets != null) {
                // The copy keeps later changes to the caller's list out of the built message.
                this.trustedFacets = new ArrayList<>(trustedFacets);
            }
        }

        /**
         * Returns a new {@code TrustedFacetsList} instance.
         *
         * @return a new {@code TrustedFacetsList} instance
         * @throws IllegalStateException if the built message is not valid
         */
        @Override
        public TrustedFacetsList build() {
            TrustedFacetsList message = new TrustedFacetsList(this);
            message.validate();

            return message;
        }
    }
}
