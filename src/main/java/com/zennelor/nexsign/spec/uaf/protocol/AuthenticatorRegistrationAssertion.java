/*
 * Represents one registration assertion: a registered assertion scheme name, a base64url
 * assertion, and optional transaction-confirmation display descriptors and extensions. Objects
 * come from fromJson or from newBuilder(scheme, assertion) plus the optional setters, and both
 * paths end in validate(). The checks limit the decoded assertion to 1 to 4096 bytes. They also
 * require any optional list that is present to be non-empty, with non-null entries that pass their
 * own validation. Implementing AuthenticatorAssertion lets callers read the scheme, assertion and
 * extensions the same way as for sign assertions.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthenticatorRegistrationAssertion Message.
 */
public class AuthenticatorRegistrationAssertion implements Message, AuthenticatorAssertion {
  private final String assertionScheme;
  private final String assertion;
  private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
  private final List<Extension> exts;

  private AuthenticatorRegistrationAssertion(Builder builder) {
    this.assertionScheme = builder.assertionScheme;
    this.assertion = builder.assertion;
    this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
    this.exts = builder.exts;
  }

  /**
   * Parse a JSON string to {@link AuthenticatorRegistrationAssertion}.
   *
   * @param json JSON string
   * @return {@link AuthenticatorRegistrationAssertion}
   */
  public static AuthenticatorRegistrationAssertion fromJson(String json) {
    // Gson fills the fields without the Builder, so validate() is the gate for parsed input. Parse
    // errors and a null result raise IllegalArgumentException, and rule violations raise
    // IllegalStateException.
    AuthenticatorRegistrationAssertion obj;
    boolean isSuccess;

    // As "fromJson" can return 'NULL', we need to verify return value.
    try {
      obj = GsonHelper.fromJson(json, AuthenticatorRegistrationAssertion.class);
      isSuccess = (obj != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException
        | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    Preconditions.checkArgument(isSuccess, "gson.fromJson() return NULL");

    obj.validate();
    return obj;
  }

  public static AuthenticatorRegistrationAssertion.Builder newBuilder(String assertionScheme,
      String assertion) {
    return new AuthenticatorRegistrationAssertion.Builder(assertionScheme, assertion);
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
    // Absent extensions yield null rather than an empty list, so callers must check for null.
    return (exts == null) ? null : ImmutableList.copyOf(exts);
  }

  public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPNGCharacteristicList() {
    // As with extensions, null means no descriptors were given. A non-null result is an immutable
    // snapshot.
    return (tcDisplayPNGCharacteristics == null) ? null
        : ImmutableList.copyOf(tcDisplayPNGCharacteristics);
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AuthenticatorRegistrationAssertion{"
        + ", assertionScheme='" + assertionScheme + '\''
        + ", assertion='" + assertion + '\''
        + ", tcDisplayPNGCharacteristics=" + tcDisplayPNGCharacteristics
        + ", exts=" + exts
        + '}';
  }

  @Override
  public void validate() {
    Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
    // Null is rejected first so that it gets its own message. After that, only scheme names
    // accepted by AssertionSchemes.contains pass.
    Preconditions.checkState(AssertionSchemes.contains(assertionScheme),
        "assertionScheme is INVALID");

    Preconditions.checkState(assertion != null, "assertion is NULL");
    Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");

    // Only decoding errors are caught here. The checkState inside throws IllegalStateException,
    // which passes through the catch unchanged and keeps its length message. Range.closed includes
    // both ends, so 4096 decoded bytes (5462 unpadded base64url characters) pass, while 4097 bytes
    // or an empty decoded result fail.
    try {
      byte[] rawAssertion = BaseEncoding.base64Url().decode(assertion);
      Preconditions.checkState(Range.closed(1, 4096).contains(rawAssertion.length),
          "Length of decoded rawAssertion is invalid(cur:%s, max:4096)", rawAssertion.length);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("assertion is NOT encoded as base64url");
    }

    // Descriptors are optional. A list that is present must be non-empty, and each descriptor must
    // be non-null and valid.
    if (tcDisplayPNGCharacteristics != null) {
      Preconditions.checkState(!tcDisplayPNGCharacteristics.isEmpty(),
          "tcDisplayPNGCharacteristics is EMPTY");
      for (DisplayPngCharacteristicsDescriptor t : tcDisplayPNGCharacteristics) {
        Preconditions.checkState(t != null, "descriptor has NULL");
        t.validate();
      }
    }

    // Extensions follow the same rule: null is allowed, but a present list must be non-empty with
    // valid, non-null entries.
    if (exts != null) {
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
    private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;

    private Builder(String assertionScheme, String assertion) {
      this.assertionScheme = assertionScheme;
      this.assertion = assertion;
    }

    @Override
    public AuthenticatorRegistrationAssertion build() {
      // Validating here means that an invalid scheme, assertion or optional list makes build()
      // throw instead of returning an object.
      AuthenticatorRegistrationAssertion obj = new AuthenticatorRegistrationAssertion(this);
      obj.validate();

      return obj;
    }

    /**
     * A null argument is ignored and keeps any earlier value. Otherwise the list is copied, so
     * later edits by the caller do not affect the assertion.
     */
    public AuthenticatorRegistrationAssertion.Builder setExtensionList(List<Extension> exts) {
      if (exts != null) {
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }

    /**
     * This setter follows the same null and copy rules as setExtensionList.
     */
    public AuthenticatorRegistrationAssertion.Builder setTcDisplayPNGCharacteristicList(
        List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics) {
      if (tcDisplayPNGCharacteristics != null) {
        this.tcDisplayPNGCharacteristics = new ArrayList<>(tcDisplayPNGCharacteristics);
      }
      return this;
    }
  }
}
