/*
 * Holds an application ID together with its key IDs and keeps both valid. Instances are returned
 * either by fromJson, which parses with GsonHelper and then calls validate, or by Builder.build,
 * which also calls validate. Parse failures surface as IllegalArgumentException and rule
 * violations as IllegalStateException, so callers can tell malformed JSON from well-formed but
 * invalid content.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class AppRegistration implements Message {
  private final String appID;

  private final List<String> keyIDs;

  private AppRegistration(Builder builder) {
    this.appID = builder.appID;
    this.keyIDs = builder.keyIDs;
  }

  public static AppRegistration fromJson(String json) {
    AppRegistration data;

    try {
      data = GsonHelper.fromJson(json, AppRegistration.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    checkArgument(data != null, "gson.fromJson() return NULL");

    data.validate();
    return data;
  }

  public static Builder newBuilder(String appId, List<String> keyIds) {
    return new Builder(appId, keyIds);
  }

  public String getAppId() {
    return appID;
  }

  /**
   * Returns an immutable copy, so callers cannot change the stored list; validate has already
   * rejected null entries, which ImmutableList.copyOf would not accept.
   */
  public List<String> getKeyIdList() {
    return ImmutableList.copyOf(keyIDs);
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AppRegistration{" + "appID='" + appID + '\'' + ", keyIDs=" + keyIDs + '}';
  }

  @Override
  public void validate() {
    // Each null check runs before the matching isEmpty call, so a missing value fails with its own
    // message instead of a NullPointerException.
    checkState(appID != null, "appId is NULL");
    checkState(!appID.isEmpty(), "appID is EMPTY");

    checkState(keyIDs != null, "keyIds is NULL");
    checkState(!keyIDs.isEmpty(), "keyIDs is EMPTY");

    for (String keyId : keyIDs) {
      checkState(keyId != null, "keyIDs has NULL");
      checkState(!keyId.isEmpty(), "keyIDs has EMPTY string");
      checkState(TypeValidator.isValidKeyId(keyId), "keyIDs has invalid KeyID");
    }
  }

  public static final class Builder implements Message.Builder {
    private final String appID;

    private List<String> keyIDs;

    private Builder(String appID, List<String> keyIDs) {
      this.appID = appID;

      // Copying keeps later changes to the caller's list out of the built object; a null list
      // stays null and is rejected by validate in build.
      if (keyIDs != null) {
        this.keyIDs = new ArrayList<>(keyIDs);
      }
    }

    @Override
    public AppRegistration build() {
      AppRegistration data = new AppRegistration(this);
      data.validate();
      return data;
    }
  }
}
