package com.zennelor.nexsign.spec.uaf.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.Range;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * Registration request message.<br><br>
 *
 * <pre class="code">
 * <code>header</code> : Operation header, whose op must be "Reg".<br>
 * <code>challenge</code> : Server challenge.<br>
 * <code>username</code> : Username (1 to 128 characters).<br>
 * <code>policy</code> : Policy.<br>
 * </pre>
 * 
 * @see ProtocolMessage
 */
public class RegistrationRequest implements ProtocolMessage {

    private final OperationHeader header;
    private final String challenge;
    private final String username;
    private final Policy policy;

    private RegistrationRequest(Builder builder) {
        this.header = builder.header;
        this.challenge = builder.challenge;
        this.username = builder.username;
        this.policy = builder.policy;
    }

    /**
     * Parses the specified JSON and returns a parsed {@code RegistrationRequest} instance.
     * 
     * @param json JSON string
     * @return parsed {@code RegistrationRequest} instance
     * @throws IllegalArgumentException when the argument JSON string is not a valid
     */
    public static RegistrationRequest fromJson(String json) {
        RegistrationRequest regRequest = null;
        boolean valid = false;
        try {
            // Gson can build the object without running the private constructor, so the parsed
            // instance has only what the JSON held; validate() below is what enforces the message
            // rules.
            regRequest = GsonHelper.fromJson(json, RegistrationRequest.class);
            // Gson returns null for empty or whitespace-only input rather than throwing, so a null
            // result is caught here.
            valid = (regRequest != null);

        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse failures, including a null json, all surface as IllegalArgumentException,
            // while a parsed but invalid message surfaces as IllegalStateException from
            // validate().
            throw new IllegalArgumentException(e);
        }

        checkArgument(valid, "gson.fromJson() return NULL");

        regRequest.validate();

        return regRequest;
    }

    /**
     * Creates {@code Builder} to create an {@code RegistrationRequest} instance.
     * 
     * @param opHeader operation header
     * @param challenge server challenge
     * @param username username
     * @param policy policy
     * @return a builder instance
     */
    public static Builder newBuilder(OperationHeader opHeader, String challenge,
            String username, Policy policy) {

        return new Builder(opHeader, challenge, username, policy);
    }

    /**
     * Returns the {@code OperationHeader} of this message.
     * 
     * @return header
     */
    @Override
    public OperationHeader getOperationHeader() {
        return this.header;
    }

    /**
     * Returns the policy of this message.
     * 
     * @return policy
     */
    public Policy getPolicy() {
        return this.policy;
    }

    /**
     * the random/nonce element that has been generated very recently by the server.
     * This is for preventing replay attacks and will be exactly reflected in the final challenge.
     * 
     * @return challenge
     */
    public String getServerChallenge() {
        return this.challenge;
    }

    /**
     * Returns the username of this message.
     * 
     * @return username
     */
    public String getUsername() {
        return this.username;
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
        return "RegisterRequest{" +
                "header=" + header +
                ", challenge='" + challenge + '\'' +
                ", username='" + username + '\'' +
                ", policy=" + policy +
                '}';
    }

    /**
     * Checks if this message follows the FIDO UAF protocol semantics.
     * 
     * @throws IllegalStateException if this message is not valid
     */
    @Override
    public void validate() {
        checkState(header != null, "header is NULL");
        checkState(header.getOp() != null, "header.op is NOT initialized");
        // Only "Reg" is accepted, so a parsed Auth or Dereg request is rejected here instead of
        // being treated as a registration.
        checkState(header.getOp().equals("Reg"), "header.op must be \"Reg\"(cur:%s)",
                header.getOp());
        // The op checks run before header.validate() so a wrong operation is reported with its own
        // message.
        header.validate();

        checkState(challenge != null, "challenge is NULL");
        // The empty check comes before the length check so an empty challenge gets its own
        // message.
        checkState(!challenge.isEmpty(), "challenge is EMPTY");
        checkState(TypeValidator.isValidServerChallenge(challenge),
                "Length of raw challenge is invalid(min:8, max:64)");

        checkState(username != null, "username is NULL");
        // The range is inclusive: a username of 1 or 128 characters passes, while 0 or 129 fails.
        checkState(Range.closed(1, 128).contains(username.length()),
                "Length of username is invalid(cur:%s, max:128)", username.length());

        checkState(policy != null, "policy is NULL");
        // Policy rules live in Policy itself; this class only requires that it is present.
        policy.validate();
    }

    /**
     * The Builder for the {@code RegistrationRequest}.<br>
     *
     * Usage: {@code RegistrationRequest request =
     * RegistrationRequest.newBuilder(header, challenge, username, policy).build()}
     * <p>
     * <p>
     * The returned {@code RegistrationRequest} instance validates its state.
     */
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {
        private final OperationHeader header;
        private final String challenge;
        private final String username;
        private final Policy policy;

        private Builder(OperationHeader opHeader, String challenge, String username,
                Policy policy) {
            this.header = opHeader;
            this.challenge = challenge;
            this.username = username;
            this.policy = policy;
        }

        /**
         * Returns a new {@code RegistrationRequest} instance.
         *
         * @return a new {@code RegistrationRequest} instance
         * @throws IllegalStateException if the built message is not valid
         */
        @Override
        public RegistrationRequest build() {
            RegistrationRequest message = new RegistrationRequest(this);
            // Every built instance has passed validate(), so a builder never hands out an invalid
            // request.
            message.validate();

            return message;
        }
    }
}
