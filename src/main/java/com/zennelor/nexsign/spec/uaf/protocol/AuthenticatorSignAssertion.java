/*
 * Represents one sign assertion as carried in an authentication response: a registered scheme
 * name, a base64url assertion of 1 to 4096 decoded bytes, and optional extensions. Both fromJson
 * and Builder.build() end in validate(), so a returned object has passed the same checks.
 * AuthenticationResponse.validate() calls this validate() on each of its assertions, which ties a
 * response's validity to every assertion in it.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthenticatorSignAssertion Message.
 */
public class AuthenticatorSignAssertion implements Message, AuthenticatorAssertion {
  private final String assertionScheme;
  private final String assertion;
  private final List<Extension> exts;

  private AuthenticatorSignAssertion(Builder builder) {
    this.assertionScheme = builder.assertionScheme;
    this.assertion = builder.assertion;
    this.exts = builder.exts;
  }

  /**
   * Parse a JSON string to {@link AuthenticatorSignAssertion}.
   *
   * @param json JSON string
   * @return {@link AuthenticatorSignAssertion}
   */
  public static AuthenticatorSignAssertion fromJson(String json) {
    // Gson bypasses the Builder, so validate() below enforces the rules on parsed input. Parse
    // failures and a null result become IllegalArgumentException, and rule violations become
    // IllegalStateException.
    AuthenticatorSignAssertion obj;
    boolean isSuccess;

    // As "fromJson" can return 'NULL', we need to verify return value.
    try {
      obj = GsonHelper.fromJson(json, AuthenticatorSignAssertion.class);
      isSuccess = (obj != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException
        | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    Preconditions.checkArgument(isSuccess, "gson.fromJson() return NULL");

    obj.validate();
    return obj;
  }

  public static AuthenticatorSignAssertion.Builder newBuilder(String assertionScheme,
      String assertion) {
    return new AuthenticatorSignAssertion.Builder(assertionScheme, assertion);
  }

  @Override
  public String getAssertion() {
    return assertion;
  }

  @Override
  public String getAssertionScheme() {
    return assertionScheme;
  }

  @Override
  public List<Extension> getExtensionList() {
    // Returns null, not an empty list, when no extensions were set, so callers must check for
    // null.
    return (exts == null) ? null : ImmutableList.copyOf(exts);
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AuthenticatorSignAssertion{"
        + ", assertionScheme='" + assertionScheme + '\''
        + ", assertion='" + assertion + '\''
        + ", exts=" + exts
        + '}';
  }

  @Override
  public void validate() {
    // Verify assertionScheme.
    Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
    // The scheme has to be one that AssertionSchemes.contains accepts. Null is excluded above so
    // that it gets a distinct message.
    Preconditions.checkState(AssertionSchemes.contains(assertionScheme),
        "assertionScheme is INVALID");

    // Verify assertion.
    Preconditions.checkState(assertion != null, "assertion is NULL");
    Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");

    // Only Guava's IllegalArgumentException for bad base64url is remapped. The length check's
    // IllegalStateException escapes the catch with its own message. Both bounds are inclusive, so
    // a 4096-byte decoded assertion passes and a 4097-byte one fails.
    try {
      byte[] rawAssertion = BaseEncoding.base64Url().decode(assertion);
      Preconditions.checkState(Range.closed(1, 4096).contains(rawAssertion.length),
          "Length of decoded assertion is invalid(cur:%s, max:4096)", rawAssertion.length);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("assertion is NOT encoded as base64url");
    }

    // Verify exts.
    if (exts != null) {
      // Extensions are optional, but a present list must be non-empty, and each entry must be
      // non-null and pass its own validate().
      Preconditions.checkState(!exts.isEmpty(), "exts is EMPTY");
      for (Extension e : exts) {
        Preconditions.checkState(e != null, "exts has NULL");
        e.validate();
      }
    }
  }

  public static final class Builder implements Message.Builder {
    private final String assertionScheme;
    private final String assertion;
    private List<Extension> exts;

    /**
     * This constructor is public, so the builder can be created directly as well as through
     * newBuilder.
     */
    public Builder(String assertionScheme, String assertion) {
      this.assertionScheme = assertionScheme;
      this.assertion = assertion;
    }

    @Override
    public AuthenticatorSignAssertion build() {
      AuthenticatorSignAssertion obj = new AuthenticatorSignAssertion(this);
      obj.validate();

      return obj;
    }

    /**
     * A null argument leaves any earlier list in place. A non-null list is copied before it is
     * stored.
     */
    public AuthenticatorSignAssertion.Builder setExtensionList(List<Extension> exts) {
      if (exts != null) {
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }
  }
}
