/*
 * Carries the inputs of an authenticate request: the application ID, a final challenge, and
 * optional key IDs and transactions. fromJson parses and then validates. The Builder takes the two
 * required values up front and copies the optional lists before build validates. Both paths
 * therefore reject the same invalid content, with parse errors as IllegalArgumentException and
 * rule violations as IllegalStateException.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class AuthenticateIn implements Message {
  private final String appID;

  private final List<String> keyIDs;

  private final String finalChallenge;

  private final List<Transaction> transaction;

  private AuthenticateIn(Builder builder) {
    this.appID = builder.appID;
    this.keyIDs = builder.keyIDs;
    this.finalChallenge = builder.finalChallenge;
    this.transaction = builder.transaction;
  }

  public static AuthenticateIn fromJson(String json) {
    AuthenticateIn data;

    try {
      data = GsonHelper.fromJson(json, AuthenticateIn.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    checkArgument(data != null, "gson.fromJson() return NULL");

    data.validate();
    return data;
  }

  public static Builder newBuilder(String appId, String finalChallenge) {
    return new Builder(appId, finalChallenge);
  }

  public String getAppId() {
    return appID;
  }

  public String getFinalChallenge() {
    return finalChallenge;
  }

  /**
   * This getter and getTransaction return immutable copies, or null when the list is absent, so
   * callers cannot change the stored lists.
   */
  public List<String> getKeyIdList() {
    return (keyIDs == null) ? null : ImmutableList.copyOf(keyIDs);
  }

  public List<Transaction> getTransaction() {
    return (transaction == null) ? null : ImmutableList.copyOf(transaction);
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("AuthenticateIn{");
    sb.append("appID='").append(appID).append('\'');
    sb.append(", keyIDs=").append(keyIDs);
    sb.append(", finalChallenge='").append(finalChallenge).append('\'');
    sb.append(", transaction=").append(transaction);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public void validate() {
    checkState(appID != null, "appID is NULL");
    checkState(!appID.isEmpty(), "appID is EMPTY");

    // keyIDs is optional, but a present list must be non-empty and each entry a non-null,
    // non-empty base64url string.
    if (keyIDs != null) {
      checkState(!keyIDs.isEmpty(), "keyIDs is EMPTY");

      for (String keyId : keyIDs) {
        checkState(keyId != null, "keyIDs has NULL");
        checkState(!keyId.isEmpty(), "keyIDs has EMPTY");

        try {
          // The decoded bytes are discarded; the call only checks that the text uses the URL-safe
          // alphabet, where '-' and '_' replace '+' and '/', so "ab+c" fails while "ab-c" passes.
          BaseEncoding.base64Url().decode(keyId);
        } catch (IllegalArgumentException e) {
          // Guava's IllegalArgumentException is mapped to IllegalStateException so that every
          // validate failure has the same exception type.
          throw new IllegalStateException("keyIDs has NOT encoded as base64url");
        }
      }
    }

    // Unlike keyIDs, finalChallenge is required and goes through the same base64url check.
    checkState(finalChallenge != null, "finalChallenge is NULL");
    checkState(!finalChallenge.isEmpty(), "finalChallenge is EMPTY");

    try {
      BaseEncoding.base64Url().decode(finalChallenge);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("finalChallenge is NOT encoded as base64url");
    }

    // A present transaction list must hold at least one entry, and each entry validates itself
    // after the null check.
    if (transaction != null) {
      checkState(!transaction.isEmpty(), "transaction is EMPTY");

      for (Transaction data : transaction) {
        checkState(data != null, "transaction has NULL");
        data.validate();
      }
    }
  }

  public static final class Builder implements Message.Builder {
    private final String appID;

    private final String finalChallenge;

    private List<String> keyIDs;

    private List<Transaction> transaction;

    /**
     * appID and finalChallenge are fixed here because validate requires both; the optional lists
     * are added through setters.
     */
    private Builder(String appId, String finalChallenge) {
      this.appID = appId;
      this.finalChallenge = finalChallenge;
    }

    @Override
    public AuthenticateIn build() {
      AuthenticateIn data = new AuthenticateIn(this);
      data.validate();
      return data;
    }

    /**
     * Copying keeps later changes to the caller's list out of the built object; null leaves the
     * current value, so an omitted list stays null and passes validate.
     */
    public Builder setKeyIdList(List<String> keyIds) {
      if (keyIds != null) {
        this.keyIDs = new ArrayList<>(keyIds);
      }
      return this;
    }

    public Builder setTransaction(List<Transaction> transaction) {
      if (transaction != null) {
        this.transaction = new ArrayList<>(transaction);
      }
      return this;
    }
  }
}
