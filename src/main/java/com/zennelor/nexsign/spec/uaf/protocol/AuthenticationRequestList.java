/*
 * Wraps a list of authentication requests that travels as a bare JSON array. fromJson parses the
 * array, checks every element, then passes the list through newBuilder(...).build(). Its
 * validate() rechecks each element and also rejects two requests whose headers share a upv. toJson
 * writes only the inner list, so its output is again an array that fromJson accepts.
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
 * AuthenticationRequest List Message.
 */
public class AuthenticationRequestList implements Message {
  private final List<AuthenticationRequest> uafAuthRequest;

  private AuthenticationRequestList(Builder builder) {
    this.uafAuthRequest = builder.uafAuthRequest;
  }

  /**
   * Parse a JSON string to {@link AuthenticationRequestList}.
   *
   * @param json JSON string
   * @return {@link AuthenticationRequestList}
   */
  public static AuthenticationRequestList fromJson(String json) {
    // The anonymous TypeToken subclass keeps the generic element type that erasure would otherwise
    // lose, so Gson builds AuthenticationRequest objects instead of generic maps.
    Type type = new TypeToken<List<AuthenticationRequest>>() {
    }.getType();
    List<AuthenticationRequest> objs;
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

    // A null element raises IllegalArgumentException, while an element that breaks its own rules
    // raises IllegalStateException from validate().
    for (AuthenticationRequest o : objs) {
      Preconditions.checkArgument(o != null, "AuthenticationRequest list has NULL");
      o.validate();
    }

    // build() validates again and adds the duplicate-upv check that the loop above does not
    // perform.
    return newBuilder(objs).build();
  }

  public static AuthenticationRequestList.Builder newBuilder(
      List<AuthenticationRequest> uafAuthRequest) {
    return new AuthenticationRequestList.Builder(uafAuthRequest);
  }

  public List<AuthenticationRequest> getAuthenticationRequestList() {
    // validate() requires a non-null list on every built instance, so copyOf never receives null
    // here.
    return ImmutableList.copyOf(uafAuthRequest);
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(uafAuthRequest);
  }

  @Override
  public String toString() {
    return "UafAuthRequest{"
        + "mUafAuthRequest=" + uafAuthRequest
        + '}';
  }

  @Override
  public void validate() {
    Preconditions.checkState(uafAuthRequest != null, "mUafAuthRequest is NULL");
    Preconditions.checkState(!uafAuthRequest.isEmpty(), "mUafAuthRequest is EMPTY");

    // Check for duplicates.
    Set<Object> keySet = new HashSet<>();
    for (AuthenticationRequest authRequest : uafAuthRequest) {
      Preconditions.checkState(authRequest != null, "mUafAuthRequest has NULL");
      // The header is checked by authRequest.validate() before its upv is read.
      authRequest.validate();

      // Set.add returns false for a key already present, judged by the equals and hashCode of the
      // upv value. For example, if two requests carry equal upv values, the second one triggers
      // the exception.
      if (!keySet.add(authRequest.getOperationHeader().getUpv())) {
        throw new IllegalStateException("duplicate versions");
      }
    }
  }

  public static final class Builder implements Message.Builder {
    private List<AuthenticationRequest> uafAuthRequest;

    private Builder(List<AuthenticationRequest> uafAuthRequest) {
      // A null list leaves the field null, so build() fails with "mUafAuthRequest is NULL". A
      // non-null list is copied, which keeps the caller's list separate.
      if (uafAuthRequest != null) {
        this.uafAuthRequest = new ArrayList<>(uafAuthRequest);
      }
    }

    @Override
    public AuthenticationRequestList build() {
      AuthenticationRequestList obj = new AuthenticationRequestList(this);
      obj.validate();
      return obj;
    }
  }
}
