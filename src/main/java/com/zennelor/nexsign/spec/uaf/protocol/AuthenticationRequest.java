/*
 * Holds one authentication request: an operation header, a server challenge, an optional
 * transaction list and a policy, with the rules enforced in validate(). An instance comes either
 * from newBuilder(...).build() or from fromJson, and both paths end in validate(), so a returned
 * object has passed the same checks. The private constructor copies the builder's fields, and the
 * class exposes no setters. toJson serializes the object through GsonHelper, the reverse of
 * fromJson.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthenticationRequest Message.
 */
public class AuthenticationRequest implements ProtocolMessage {
  private final OperationHeader header;
  private final String challenge;
  private final List<Transaction> transaction;
  private final Policy policy;

  private AuthenticationRequest(Builder builder) {
    this.header = builder.header;
    this.challenge = builder.challenge;
    this.transaction = builder.transaction;
    this.policy = builder.policy;
  }

  /**
   * Parse a JSON string to {@link AuthenticationRequest}.
   *
   * @param json JSON string
   * @return {@link AuthenticationRequest}
   */
  public static AuthenticationRequest fromJson(String json) {
    // Gson fills the fields directly and does not go through the Builder, so the validate() call
    // below is the only check on parsed input. Parse failures and a null result raise
    // IllegalArgumentException, while rule violations found by validate() raise
    // IllegalStateException.
    AuthenticationRequest obj;
    boolean isSuccess;

    // As "fromJson" can return 'NULL', we need to verify return value.
    try {
      obj = GsonHelper.fromJson(json, AuthenticationRequest.class);
      isSuccess = (obj != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException
        | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    Preconditions.checkArgument(isSuccess, "gson.fromJson() return NULL");

    obj.validate();
    return obj;
  }

  public static AuthenticationRequest.Builder newBuilder(OperationHeader header, String challenge,
      Policy policy) {
    return new AuthenticationRequest.Builder(header, challenge, policy);
  }

  @Override
  public OperationHeader getOperationHeader() {
    return header;
  }

  public Policy getPolicy() {
    return policy;
  }

  public String getServerChallenge() {
    return challenge;
  }

  public List<Transaction> getTransactionList() {
    // Returns null when no transactions were given, otherwise an immutable snapshot. validate()
    // has already ruled out null entries, which ImmutableList.copyOf would reject.
    return (transaction != null) ? ImmutableList.copyOf(transaction) : transaction;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AuthenticationRequest{"
        + "header=" + header
        + ", challenge='" + challenge + '\''
        + ", transaction=" + transaction
        + ", policy=" + policy
        + '}';
  }

  @Override
  public void validate() {
    // header and op are checked for null first because op is dereferenced by equals. The
    // comparison is case-sensitive, so an op of "auth" fails and the message shows it as
    // "(cur:auth)".
    Preconditions.checkState(header != null, "header is NULL");
    Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
    Preconditions.checkState(header.getOp().equals("Auth"),
        "header.op must be \"Auth\"(cur:%s)", header.getOp());

    header.validate();

    // The challenge is mandatory: null and empty are reported separately before the format check
    // by TypeValidator.
    Preconditions.checkState(challenge != null, "challenge is NULL");
    Preconditions.checkState(!challenge.isEmpty(), "challenge is EMPTY");
    Preconditions.checkState(TypeValidator.isValidServerChallenge(challenge),
        "Length of raw challenge is invalid(min:8, max:64)");

    // Transactions are optional, and null skips this block. A list that is present must be
    // non-empty, and each entry must be non-null and pass its own validate().
    if (transaction != null) {
      Preconditions.checkState(!transaction.isEmpty(), "transaction is EMPTY");
      for (Transaction t : transaction) {
        Preconditions.checkState(t != null, "transaction has NULL");
        t.validate();
      }
    }

    // Unlike transactions, the policy is required.
    Preconditions.checkState(policy != null, "policy is NULL");
    policy.validate();
  }

  public static final class Builder implements Message.Builder {
    private final OperationHeader header;
    private final String challenge;
    private final Policy policy;
    private List<Transaction> transaction;

    private Builder(OperationHeader header, String challenge, Policy policy) {
      this.header = header;
      this.challenge = challenge;
      this.policy = policy;
    }

    @Override
    public AuthenticationRequest build() {
      // Validating the finished object makes build() throw IllegalStateException rather than
      // return a request that breaks the rules.
      AuthenticationRequest obj = new AuthenticationRequest(this);
      obj.validate();
      return obj;
    }

    /**
     * A null argument is ignored and leaves any earlier list in place. Otherwise the list is
     * copied, so later changes to the caller's list do not reach the request.
     */
    public Builder setTransactionList(List<Transaction> transaction) {
      if (transaction != null) {
        this.transaction = new ArrayList<>(transaction);
      }
      return this;
    }
  }
}
