/*
 * Wraps a list of authentication responses that travels as a bare JSON array. fromJson parses the
 * array and checks each element, then hands the list to newBuilder(...).build(). Its validate()
 * checks the elements again and enforces at most one response per header upv. toJson emits only
 * the inner list, producing the same array shape that fromJson reads.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AuthenticationResponse List Message.
 */
public class AuthenticationResponseList implements Message {
  private final List<AuthenticationResponse> uafAuthResponse;

  private AuthenticationResponseList(Builder builder) {
    this.uafAuthResponse = builder.uafAuthResponse;
  }

  /**
   * Parse a JSON string to {@link AuthenticationResponseList}.
   *
   * @param json JSON string
   * @return {@link AuthenticationResponseList}
   */
  public static AuthenticationResponseList fromJson(String json) {
    // The anonymous TypeToken subclass preserves the element type through erasure, so Gson creates
    // AuthenticationResponse objects rather than generic maps.
    Type type = new TypeToken<List<AuthenticationResponse>>() {
    }.getType();
    List<AuthenticationResponse> objs;
    boolean isSuccess;

    // As "fromJson" can return 'NULL', we need to verify return value.
    try {
      objs = GsonHelper.fromJson(json, type);
      isSuccess = (objs != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException
        | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    Preconditions.checkArgument(isSuccess, "gson.fromJson() return NULL");

    // Null elements raise IllegalArgumentException here. An element failing its own rules raises
    // IllegalStateException from validate().
    for (AuthenticationResponse o : objs) {
      Preconditions.checkArgument(o != null, "AuthenticationResponse list has NULL");
      o.validate();
    }

    // Routing through build() runs validate(), which adds the duplicate-upv check the loop above
    // lacks.
    return newBuilder(objs).build();
  }

  public static AuthenticationResponseList.Builder newBuilder(
      List<AuthenticationResponse> uafAuthResponse) {
    return new AuthenticationResponseList.Builder(uafAuthResponse);
  }

  public List<AuthenticationResponse> getAuthenticationResponseList() {
    // A built instance cannot hold a null list, because validate() rejects it, so copyOf is safe
    // from null input here.
    return ImmutableList.copyOf(uafAuthResponse);
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(uafAuthResponse);
  }

  @Override
  public String toString() {
    return "UafAuthResponse{"
        + "uafAuthResponse=" + uafAuthResponse
        + '}';
  }

  @Override
  public void validate() {
    Preconditions.checkState(uafAuthResponse != null, "uafAuthResponse is NULL");
    Preconditions.checkState(!uafAuthResponse.isEmpty(), "uafAuthResponse is EMPTY");

    // Check for duplicates.
    Set<Object> keySet = new HashSet<>();
    for (AuthenticationResponse authResponse : uafAuthResponse) {
      Preconditions.checkState(authResponse != null, "uafAuthResponse has NULL");
      // At most one response is allowed per upv; validate() checks the header before it is read.
      authResponse.validate();

      // Duplicates are found through the equals and hashCode of the upv value. Two responses with
      // equal upv values fail on the second, even if the rest of their contents differ.
      if (!keySet.add(authResponse.getOperationHeader().getUpv())) {
        throw new IllegalStateException("duplicate versions");
      }
    }
  }

  public static final class Builder implements Message.Builder {
    private List<AuthenticationResponse> uafAuthResponse;

    private Builder(List<AuthenticationResponse> uafAuthResponse) {
      // A null list leaves the field null, so build() reports "uafAuthResponse is NULL". Otherwise
      // the list is copied away from the caller's instance.
      if (uafAuthResponse != null) {
        this.uafAuthResponse = new ArrayList<>(uafAuthResponse);
      }
    }

    @Override
    public AuthenticationResponseList build() {
      AuthenticationResponseList obj = new AuthenticationResponseList(this);
      obj.validate();
      return obj;
    }
  }
}
