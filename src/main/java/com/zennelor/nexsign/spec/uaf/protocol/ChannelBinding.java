/*
 * Holds up to four optional string values of a channel binding and checks each one that is
 * present. Instances come from one of two paths: Builder, whose build() runs validate(), or
 * fromJson(), which parses through GsonHelper and then runs validate() itself, so both paths apply
 * the same checks. validate() skips null fields, rejects empty ones and rejects any that Guava's
 * base64url decoder refuses; the decoded bytes are discarded. toJson() serializes the object back
 * through GsonHelper.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description =
        "Channel Binding information verified by the FIDO Server in order to detect and prevent MITM attacks")
public class ChannelBinding implements Message {

    @ApiModelProperty(value = "${channelBinding.serverEndPoint}")
    private final String serverEndPoint;

    @ApiModelProperty(value = "${channelBinding.tlsServerCertificate}")
    private final String tlsServerCertificate;

    @ApiModelProperty(value = "${channelBinding.tlsUnique}")
    private final String tlsUnique;

    @ApiModelProperty(value = "${channelBinding.cid_pubkey}")
    private final String cid_pubkey;

    /**
     * Copies the builder's fields as they stand; no checks run here, they run afterwards in
     * build().
     */
    private ChannelBinding(Builder builder) {
        this.serverEndPoint = builder.serverEndPoint;
        this.tlsServerCertificate = builder.tlsServerCertificate;
        this.tlsUnique = builder.tlsUnique;
        this.cid_pubkey = builder.cid_pubkey;
    }

    /**
     * A JsonSyntaxException, JsonIOException, NullPointerException or ClassCastException from
     * parsing is rethrown as IllegalArgumentException wrapping the cause. A null parse result
     * fails the checkArgument below the same way. Validation failures surface as
     * IllegalStateException instead, so callers can tell unparseable input from parsed-but-invalid
     * input.
     */
    public static ChannelBinding fromJson(String jsonStr) {
        boolean notNull = false;
        ChannelBinding obj = null;
        try {
            obj = GsonHelper.fromJson(jsonStr, ChannelBinding.class);
            notNull = (obj != null);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }

        Preconditions.checkArgument(notNull, "gson.fromJson() return NULL");

        // The parsed object does not go through Builder, so validation has to be triggered here
        // explicitly.
        obj.validate();

        return obj;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCid_pubkey() {
        return cid_pubkey;
    }

    public String getServerEndPoint() {
        return serverEndPoint;
    }

    public String getTlsServerCertificate() {
        return tlsServerCertificate;
    }

    public String getTlsUnique() {
        return tlsUnique;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "TlsData{" +
                "serverEndPoint='" + serverEndPoint + '\'' +
                ", tlsServerCertificate='" + tlsServerCertificate + '\'' +
                ", tlsUnique='" + tlsUnique + '\'' +
                ", cid_pubkey='" + cid_pubkey + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // Each field is optional, and null passes untouched. A present value must be non-empty and
        // base64url. For example, "" fails with the EMPTIED message, and "a+b" fails decoding
        // because '+' is outside the base64url alphabet. The decoder's IllegalArgumentException is
        // turned into IllegalStateException, so every failure of validate() has one exception
        // type.
        if (this.serverEndPoint != null) {
            Preconditions.checkState(!this.serverEndPoint.isEmpty(), "serverEndPoint is EMPTIED");

            try {
                BaseEncoding.base64Url().decode(this.serverEndPoint);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("serverEndPoint is NOT encoded as base64url");
            }
        }

        if (this.tlsServerCertificate != null) {
            Preconditions.checkState(!this.tlsServerCertificate.isEmpty(), "tlsServerCertificate is EMPTIED");

            try {
                BaseEncoding.base64Url().decode(this.tlsServerCertificate);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("tlsServerCertificate is NOT encoded as base64url");
            }
        }

        if (this.tlsUnique != null) {
            Preconditions.checkState(!this.tlsUnique.isEmpty(), "tlsUnique is EMPTIED");

            try {
                BaseEncoding.base64Url().decode(this.tlsUnique);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("tlsUnique is NOT encoded as base64url");
            }
        }

        if (this.cid_pubkey != null) {
            Preconditions.checkState(!this.cid_pubkey.isEmpty(), "cid_pubkey is EMPTIED");

            try {
                BaseEncoding.base64Url().decode(this.cid_pubkey);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("cid_pubkey is NOT encoded as base64url");
            }
        }
    }


    /**
     * Mutable builder with no required fields. Any setter left uncalled keeps its field null,
     * which validate() accepts. Setters return this so calls can be chained.
     */
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

	    private String serverEndPoint;

	    private String tlsServerCertificate;

	    private String tlsUnique;

	    private String cid_pubkey;


        /**
         * Throws IllegalStateException when a set value is empty or not base64url, so build()
         * never returns an instance that fails validate().
         */
        @Override
        public ChannelBinding build() {
            ChannelBinding o = new ChannelBinding(this);
            o.validate();
            return o;
        }

        public Builder setCid_pubkey(String cid_pubkey) {
            this.cid_pubkey = cid_pubkey;
            return this;
        }

        public Builder setServerEndPoint(String serverEndPoint) {
            this.serverEndPoint = serverEndPoint;
            return this;
        }

        public Builder setTlsServerCertificate(String tlsServerCertificate) {
            this.tlsServerCertificate = tlsServerCertificate;
            return this;
        }

        public Builder setTlsUnique(String tlsUnique) {
            this.tlsUnique = tlsUnique;
            return this;
        }

    }

}
