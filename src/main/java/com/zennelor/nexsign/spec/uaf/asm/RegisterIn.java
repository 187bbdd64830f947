package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * Register request sent to an ASM. All four fields are required and are checked by validate().
 */
public class RegisterIn implements Message {
    /**
     * The AppID that the called FIDO client is aware of
     */
    private final String appID;  // required

    /**
     * Provides a logical user identifier the application can associate the
     * registration with.
     */
    private final String username;  // required

    /**
     * The FinalChallenge returned from the FIDO Server's
     * getRegRequest()
     */
    private final String finalChallenge;  // required

    /**
     * The AttestationType expected to be used
     */
    private final Short attestationType;  // required


    private RegisterIn(Builder builder) {
        this.appID = builder.appID;
        this.username = builder.username;
        this.finalChallenge = builder.finalChallenge;
        this.attestationType = builder.attestationType;
    }

    /**
     * Converts a JSON string into a message object.
     * The converted message is validated after the conversion.
     *
     * @param jsonStr    a JSON string
     * @return a message object converted from the JSON string
     * @throws IllegalArgumentException if {@code jsonStr} isn't a valid JSON string
     * @throws IllegalStateException  if the object isn't in a right state
     */
    public static RegisterIn fromJson(String jsonStr) {
        RegisterIn obj;
        try {
            // Gson can leave any field null, so the null checks in validate() matter even though
            // the builder signature takes a primitive short.
            obj = GsonHelper.fromJson(jsonStr, RegisterIn.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        obj.validate();
        return obj;
    }

    public static Builder newBuilder(String appID, String username, String finalChallenge, short attestationType) {
        return new Builder(appID, username, finalChallenge, attestationType);
    }

    /**
     * Returns the AppID that the called FIDO client is aware of
     *
     * @return the AppID that the called FIDO client is aware of
     */
    public String getAppId() {
        return appID;
    }

    /**
     * Returns the AttestationType expected to be used
     *
     * @return the AttestationType expected to be used
     */
    public short getAttestationType() {
        // The value is auto-unboxed, so this throws NullPointerException if attestationType is
        // null. That can only happen on an object that was never validated.
        return attestationType;
    }

    /**
     * Returns the FinalChallenge returned from the FIDO Server's
     * getRegRequest()
     *
     * @return the FinalChallenge returned from the FIDO Server's
     * getRegRequest()
     */
    public String getFinalChallenge() {
        return finalChallenge;
    }

    /**
     * Returns a logical user identifier the application can associate the
     * registration with
     *
     * @return a logical user identifier the application can associate the
     * registration with
     */
    public String getUserName() {
        return username;
    }

    /**
     * Serializes the message object into a JSON string.
     *
     * @return a JSON string
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    @Override
    public String toString() {
        return "RegisterIn{" +
                "appID='" + appID + '\'' +
                ", username='" + username + '\'' +
                ", finalChallenge='" + finalChallenge + '\'' +
                ", attestationType=" + attestationType +
                '}';
    }

    /**
     * Validates the state of the message object.
     *
     * @throws IllegalStateException if the object isn't in a right state
     */
    @Override
    public void validate() {
        // The AppID must be present and non-empty.
        Preconditions.checkState(this.appID != null, "appID is NULL");
        Preconditions.checkState(!this.appID.isEmpty(), "appID is EMPTY");

        Preconditions.checkState(this.username != null, "username is NULL");
        Preconditions.checkState(!this.username.isEmpty(), "username is EMPTY");

        // Check that a non-empty, base64url-encoded challenge is received.
        Preconditions.checkState(this.finalChallenge != null, "finalChallenge is NULL");
        Preconditions.checkState(!this.finalChallenge.isEmpty(), "finalChallenge is EMPTY");
        try {
            // The decoded bytes are discarded. The decode only confirms that the string is valid
            // base64url, and any decoding error becomes IllegalStateException.
            BaseEncoding.base64Url().decode(this.finalChallenge);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("finalChallenge is NOT encoded as base64url");
        }

        // AttestationType must be a known tag registry value
        Preconditions.checkState(this.attestationType != null, "attestationType is NULL");
        // The range check runs before the registry lookup, so an out-of-range value is reported
        // with its number instead of as an unsupported type.
        Preconditions.checkState(TypeValidator.isUnsignedShort(this.attestationType),
                "attestationType is invalid value(cur:%d)", this.attestationType);
        Preconditions.checkState(TagType.containAttestationType(this.attestationType),
                "attestationType is unsupported type");
    }

    public static final class Builder implements Message.Builder {
        // Required parameters
        private final String appID;  // required
        private final String username;  // required
        private final String finalChallenge;  // required
        private final Short attestationType;  // required

        /**
         * The primitive short is autoboxed into the Short field, so a value from the builder is
         * never null.
         */
        private Builder(String appID, String username, String finalChallenge, short attestationType) {
            this.appID = appID;
            this.username = username;
            this.finalChallenge = finalChallenge;
            this.attestationType = attestationType;
        }

        /**
         * Builds a message object with the properties set in the builder.
         *
         * @return a message object
         */
        @Override
        public RegisterIn build() {
            RegisterIn registerIn = new RegisterIn(this);
            registerIn.validate();
            return registerIn;
        }
    }
}
