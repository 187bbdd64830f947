package com.zennelor.nexsign.spec.uaf.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Message which lets an FIDO Server advertise the AppIDs to be trusted for enrollment and
 * transaction confirmation when several mutually untrusted entities are behind the same server
 * domain.<br><br>
 * 
 * <pre class="code">
 * <code>version</code> : Protocol version.<br>
 * <code>ids</code> : Array of one or more TrustedFacetIDs, URL to authenticate.<br>
 * </pre>
 * 
 * @see TrustedFacetsList
 */
public class TrustedFacets implements Message {
    private final Version version;
    private final List<String> ids;

    private TrustedFacets(Builder builder) {
        this.version = builder.version;
        this.ids = builder.ids;
    }

    /**
     * Parses the specified JSON and returns a parsed {@code TrustedFacets} instance.
     * 
     * @param json JSON string
     * @return parsed {@code TrustedFacets} instance
     * @throws IllegalArgumentException when the argument JSON string is not a valid
     */
    public static TrustedFacets fromJson(String json) {
        TrustedFacets trustedFacets = null;
        boolean valid = false;

        try {
            trustedFacets = GsonHelper.fromJson(json, TrustedFacets.class);
            valid = (trustedFacets != null);

        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        checkArgument(valid, "gson.fromJson() return NULL");

        // Gson skips the builder, so validate() is what rejects a missing version or a bad id
        // after parsing.
        trustedFacets.validate();

        return trustedFacets;
    }

    /**
     * Creates {@code Builder} to create an {@code TrustedFacets} instance.
     * 
     * @param version version
     * @param ids array of one or more TrustedFacetIDs, URL to authenticate
     * @return a builder instance
     */
    public static Builder newBuilder(Version version, List<String> ids) {

        return new Builder(version, ids);
    }

    /**
     * Returns TrustedFacetIds(App ID, urls to authenticate) of this message.
     * 
     * @return The list of TrustedFacetIds, or null if not set
     */
    public List<String> getIdList() {
        // Returns null when ids is unset. This can only happen on an instance that was never
        // validated, since validate() rejects a null ids list.
        return (ids == null) ? null : ImmutableList.copyOf(ids);
    }

    /**
     * Returns Version of this message.
     * 
     * @return version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Returns JSON representation of this message.
     * 
     * @return JSON string
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "TrustedApps{" +
                "version=" + version +
                ", ids=" + ids +
                '}';
    }

    /**
     * Checks if this message follows the FIDO UAF protocol semantics.
     * 
     * @throws IllegalStateException if this message is not valid
     */
    @Override
    public void validate() {
        checkState(version != null, "version is null");
        version.validate();

        checkState(ids != null, "ids is null");
        // At least one id is required.
        checkState(!ids.isEmpty(), "ids is EMPTY");
        for (String id : ids) {
            checkState(id != null, "ids has null");
            checkState(!id.isEmpty(), "ids has EMPTY");
            // The null and empty checks come first so each case gets its own message before the
            // format check.
            checkState(TypeValidator.isValidTrustedFacetId(id),
                    "id is not valid TrustedFacetId");
        }
    }

    /**
     * The Builder for the {@code TrustedFacets}.<br>
     * 
     * Usage: {@code TrustedFacets message = TrustedFacets.newBuilder(version,
     * ids).build()}
     * <p>
     * 
     * The returned {@code TrustedFacets} instance validates its state.
     */
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {
        private final Version version;
        private List<String> ids;

        private Builder(Version version, List<String> ids) {
            this.version = version;
            if (ids != null) {
                // A null list stays null so that validate() reports it.
                this.ids = new ArrayList<>(ids);
            }
        }

        /**
         * Returns a new {@code TrustedFacets} instance.
         *
         * @return a new {@code TrustedFacets} instance
         * @throws IllegalStateException if the built message is not valid
         */
        @Override
        public TrustedFacets build() {
            TrustedFacets message = new TrustedFacets(this);
            message.validate();

            return message;
        }
    }
}
