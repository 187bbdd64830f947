/*
 * Holds one set of UMA device values (app id, AAID, public key, timestamp, the up and uv flags and
 * an assertion) and converts it to and from JSON through JsonHelper. Jackson builds instances
 * through the nested builder, and fromJson runs validate on the parsed object before returning it.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennelor.nexsign.util.JsonHelper;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@JsonDeserialize(builder = UmaDav.UmaDavBuilder.class)
public class UmaDav implements Message {
  @ApiModelProperty("${dav.uma.appId}")
  private String appId;

  @ApiModelProperty("${dav.uma.aaid}")
  private String aaid;

  @ApiModelProperty("${dav.uma.publicKey}")
  private String publicKey;

  @ApiModelProperty("${dav.uma.timestamp}")
  private String timestamp;

  @ApiModelProperty("${dav.uma.up}")
  private boolean up;

  @ApiModelProperty("${dav.uma.uv}")
  private boolean uv;

  @ApiModelProperty("${dav.uma.assertion}")
  private String assertion;

  /**
   * Constructor.
   *
   * @param appId     Application ID
   * @param aaid      AAID
   * @param publicKey Public Key
   * @param timestamp Timestamp
   * @param up        User is present
   * @param uv        User is verified
   * @param assertion assertion data
   */
  public UmaDav(String appId, String aaid, String publicKey, String timestamp, boolean up, boolean uv,
      String assertion) {
    this.appId = appId;
    this.aaid = aaid;
    this.publicKey = publicKey;
    this.timestamp = timestamp;
    this.up = up;
    this.uv = uv;
    this.assertion = assertion;
  }

  public static UmaDavBuilder builder() {
    return new UmaDavBuilder();
  }

  /**
   * The empty prefix maps a JSON property such as appId straight to the builder method appId(...).
   * Properties absent from the JSON keep the builder defaults: null for the strings and false for
   * up and uv.
   */
  @JsonPOJOBuilder(withPrefix = "")
  public static final class UmaDavBuilder {
    private String appId;
    private String aaid;
    private String publicKey;
    private String timestamp;
    private boolean up;
    private boolean uv;
    private String assertion;

    public UmaDavBuilder() {
    }

    /**
     * Arguments follow the constructor's parameter order. Swapping two String arguments here would
     * still compile but would silently mix up fields.
     */
    public UmaDav build() {
      return new UmaDav(appId, aaid, publicKey, timestamp, up, uv, assertion);
    }

    public UmaDavBuilder aaid(String aaid) {
      this.aaid = aaid;
      return this;
    }

    public UmaDavBuilder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public UmaDavBuilder assertion(String assertion) {
      this.assertion = assertion;
      return this;
    }

    public UmaDavBuilder publicKey(String publicKey) {
      this.publicKey = publicKey;
      return this;
    }

    public UmaDavBuilder timestamp(String timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public UmaDavBuilder up(boolean up) {
      this.up = up;
      return this;
    }

    public UmaDavBuilder uv(boolean uv) {
      this.uv = uv;
      return this;
    }

    @Override
    public String toString() {
      return "UmaDav.UmaDavBuilder(appId=" + appId + ", aaid=" + aaid + ", publicKey=" + publicKey
          + ", timestamp=" + timestamp + ", up=" + up + ", uv=" + uv + ", assertion=" + assertion + ")";
    }
  }

  /**
   * JsonHelper goes through the builder because of the class annotation, and validate is called
   * before the object is handed back.
   */
  public static UmaDav fromJson(String json) {
    UmaDav umaDav = JsonHelper.fromJson(json, UmaDav.class);
    umaDav.validate();

    return umaDav;
  }

  @Override
  public void validate() {
  }

  @Override
  public String toJson() {
    return JsonHelper.toJson(this);
  }
}
