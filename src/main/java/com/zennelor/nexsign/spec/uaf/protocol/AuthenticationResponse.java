/*
 * Holds one authentication response: an operation header, base64url-encoded final challenge
 * parameters and a required list of sign assertions. As with the request, fromJson and
 * newBuilder(...).build() both finish with validate(). That check requires op "Auth", an fcParams
 * value that decodes as base64url, and at least one valid assertion. getFcParams returns the
 * encoded text, while getDecodedFcParams decodes it and parses the JSON inside into
 * FinalChallengeParams.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthenticationResponse Message.
 */
public class AuthenticationResponse implements ProtocolMessage {
  private final OperationHeader header;
  private final String fcParams;
  private final List<AuthenticatorSignAssertion> assertions;

  private AuthenticationResponse(Builder builder) {
    this.header = builder.header;
    this.fcParams = builder.fcParams;
    this.assertions = builder.assertions;
  }

  /**
   * Parse a JSON string to {@link AuthenticationResponse}.
   *
   * @param json JSON string
   * @return {@link AuthenticationResponse}
   */
  public static AuthenticationResponse fromJson(String json) {
    // Gson bypasses the Builder, so validate() below is what enforces the rules on parsed input.
    // Parse errors and a null result become IllegalArgumentException, and rule violations become
    // IllegalStateException.
    AuthenticationResponse obj;
    boolean isSuccess;

    // As "fromJson" can return 'NULL', we need to verify return value.
    try {
      obj = GsonHelper.fromJson(json, AuthenticationResponse.class);
      isSuccess = (obj != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException
        | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    Preconditions.checkArgument(isSuccess, "gson.fromJson() return NULL");

    obj.validate();
    return obj;
  }

  public static AuthenticationResponse.Builder newBuilder(OperationHeader header, String fcParams,
      List<AuthenticatorSignAssertion> assertions) {
    return new AuthenticationResponse.Builder(header, fcParams, assertions);
  }

  public List<AuthenticatorSignAssertion> getAuthSignAssertionList() {
    // No null guard is needed: validate() guarantees a non-empty list without null entries, which
    // ImmutableList.copyOf requires.
    return ImmutableList.copyOf(assertions);
  }

  /**
   * Get a {@link FinalChallengeParams} object from the decoded {@link FinalChallengeParams} JSON.
   */
  public FinalChallengeParams getDecodedFcParams() {
    // validate() only proves that fcParams decodes. The decoded bytes are read as UTF-8 JSON and
    // parsed only here, so malformed inner content surfaces on this call rather than at
    // construction.
    byte[] decodedValue = BaseEncoding.base64Url().decode(fcParams);
    return FinalChallengeParams.fromJson(new String(decodedValue, Charsets.UTF_8));
  }

  /**
   * Get base64url-encoded {@link FinalChallengeParams} JSON string.
   */
  public String getFcParams() {
    return fcParams;
  }

  @Override
  public OperationHeader getOperationHeader() {
    return header;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AuthenticationResponse{"
        + "header=" + header
        + ", fcParams='" + fcParams + '\''
        + ", assertions=" + assertions
        + '}';
  }

  @Override
  public void validate() {
    // Null checks come first because op is dereferenced by equals, and the op must match "Auth"
    // exactly.
    Preconditions.checkState(header != null, "header is NULL");
    Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
    Preconditions.checkState(header.getOp().equals("Auth"),
        "header.op must be \"Auth\"(cur:%s)", header.getOp());

    header.validate();

    Preconditions.checkState(fcParams != null, "fcParams is NULL");
    Preconditions.checkState(!fcParams.isEmpty(), "fcParams is EMPTY");
    // The decoded bytes are discarded, since the call only proves that fcParams is base64url.
    // Guava signals bad input with IllegalArgumentException, which is rethrown as
    // IllegalStateException to match the other checks here.
    try {
      BaseEncoding.base64Url().decode(fcParams);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("fcParams is NOT encoded as base64url");
    }

    // Assertions are mandatory and must be non-empty, unlike the request's optional transactions.
    // Each entry must be non-null and pass its own validate().
    Preconditions.checkState(assertions != null, "assertions is NULL");
    Preconditions.checkState(!assertions.isEmpty(), "assertions is EMPTY");
    for (AuthenticatorSignAssertion assertion : assertions) {
      Preconditions.checkState(assertion != null, "assertions has NULL");
      assertion.validate();
    }
  }

  public static final class Builder implements Message.Builder {
    private final OperationHeader header;
    private final String fcParams;
    private List<AuthenticatorSignAssertion> assertions;

    private Builder(OperationHeader header, String fcParams,
        List<AuthenticatorSignAssertion> assertions) {
      this.header = header;
      this.fcParams = fcParams;
      // A null list stays null, so build() fails on "assertions is NULL". A non-null list is
      // copied so that later changes by the caller do not reach the response.
      if (assertions != null) {
        this.assertions = new ArrayList<>(assertions);
      }
    }

    @Override
    public AuthenticationResponse build() {
      AuthenticationResponse obj = new AuthenticationResponse(this);
      obj.validate();
      return obj;
    }
  }
}
