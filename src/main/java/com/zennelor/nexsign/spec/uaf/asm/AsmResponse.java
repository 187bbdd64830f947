/*
 * Represents the ASM's reply: a status code, optional response data, extensions and an extra
 * integer code. It is created either by fromJson, which parses with GsonHelper and then validates,
 * or through the Builder, whose build also validates; only the status code is required.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class AsmResponse implements Message {
  private final Short statusCode;

  private final Object responseData;

  private final List<Extension> exts;

  /**
   * Optional and not checked by validate; any integer is carried through unchanged.
   */
  private final Integer nexsignStatudCode;

  private AsmResponse(Builder builder) {
    this.statusCode = builder.statusCode;
    this.responseData = builder.responseData;
    this.exts = builder.exts;
    this.nexsignStatudCode = builder.nexsignStatudCode;
  }

  public static AsmResponse fromJson(String json) {
    AsmResponse data;

    try {
      data = GsonHelper.fromJson(json, AsmResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      // Unlike the other parsers here, the exception message is the input JSON itself, with the
      // parse error attached as cause.
      throw new IllegalArgumentException(json, e);
    }

    checkArgument(data != null, "gson.fromJson() return NULL");

    data.validate();
    return data;
  }

  public static Builder newBuilder(short statusCode) {
    return new Builder(statusCode);
  }

  public List<Extension> getExtensionList() {
    return (exts == null) ? null : ImmutableList.copyOf(exts);
  }

  public Integer getNexsignStatudCode() {
    return (nexsignStatudCode == null) ? null : nexsignStatudCode;
  }

  /**
   * Serializes the stored data back to a JSON string on each call, whether it was set as a Message
   * through the Builder or read by Gson into a generic structure.
   */
  public String getResponseData() {
    return (responseData == null) ? null : GsonHelper.getGson().toJson(responseData);
  }

  /**
   * Unboxes the field; validate has ensured it is non-null for instances from fromJson or build.
   */
  public short getStatusCode() {
    return statusCode;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AsmResponse{"
        + ", statusCode="
        + StatusCode.stringValueOf(statusCode)
        + ", responseData="
        + responseData
        + ", exts="
        + exts
        + ", nexsignStatudCode="
        + nexsignStatudCode
        + '}';
  }

  @Override
  public void validate() {
    checkState(statusCode != null, "statusCode is NULL");
    // The code must be one that StatusCode recognizes; the message includes the rejected number.
    checkState(StatusCode.contains(statusCode), "statusCode is invalid : " + statusCode);

    // Unlike AsmRequest, an empty extension list is accepted here; only null entries and invalid
    // extensions fail.
    if (exts != null) {
      for (Extension extension : exts) {
        checkState(extension != null, "exts has NULL");
        extension.validate();
      }
    }
  }

  public static final class Builder implements Message.Builder {
    private final Short statusCode;

    private Object responseData;

    private List<Extension> exts;

    private Integer nexsignStatudCode;

    /**
     * Taking a primitive short means a builder's status code is never null, so validate only has
     * to reject unknown codes.
     */
    private Builder(short statusCode) {
      this.statusCode = statusCode;
    }

    @Override
    public AsmResponse build() {
      AsmResponse data = new AsmResponse(this);
      data.validate();
      return data;
    }

    public Builder setExtensionList(List<Extension> exts) {
      if (exts != null) {
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }

    public Builder setNexsignStatusCode(Integer code) {
      this.nexsignStatudCode = code;
      return this;
    }

    public Builder setResponseData(Message responseData) {
      this.responseData = responseData;
      return this;
    }
  }
}
