package com.zennelor.nexsign.spec.uaf.common;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.util.GsonHelper;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Transaction content carries a MIME type, non-empty base64url content and optional PNG
 * characteristics.
 */
@ApiModel(description = "the Transaction Content provided by the FIDO Server")
public class Transaction implements Message {

    /**
     * MIME Content-Type of the transaction content.
     */
    @ApiModelProperty(value = "${transaction.contentType}", allowableValues = "text/plain,image/png")
    private final String contentType;

    /**
     * Base64url-encoded transaction content.
     */
    @ApiModelProperty("${transaction.content}")
    private final String content;

    /**
     * PNG characteristics of the image
     */
    private final DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristics;  // optional

    private Transaction(Builder builder) {
        this.contentType = builder.contentType;
        this.content = builder.content;
        this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
    }

    /**
     * Converts a JSON string into a message object.
     * The converted message is validated after the conversion.
     *
     * @param jsonStr    a JSON string
     * @return a message object converted from the JSON string
     * @throws IllegalArgumentException if {@code jsonStr} isn't a valid JSON string
     * @throws IllegalStateException  if the object isn't in a right state
     */
    public static Transaction fromJson(String jsonStr) {
        Transaction obj;
        try {
            obj = GsonHelper.fromJson(jsonStr, Transaction.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        obj.validate();
        return obj;
    }

    public static Builder newBuilder(String contentType, String content) {
        return new Builder(contentType, content);
    }

    /**
     * Returns the base64url-encoded transaction content.
     *
     * @return the base64url-encoded transaction content
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns a MIME Content-Type of the transaction content.
     *
     * @return a MIME Content-Type of the transaction content
     */
    public String getContentType() {
        return contentType;
    }

    public DisplayPngCharacteristicsDescriptor getTcDisplayPngCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    /**
     * Serializes the message object into a JSON string.
     *
     * @return a JSON string
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    @Override
    public String toString() {
        // tcDisplayPNGCharacteristics is left out of this string.
        return "Transaction{" +
                "contentType='" + contentType + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    /**
     * Validates the state of the message object.
     *
     * @throws IllegalStateException if the object isn't in a right state
     */
    @Override
    public void validate() {
        Preconditions.checkState(this.contentType != null, "contentType is NULL");
        Preconditions.checkState(!this.contentType.isEmpty(), "contentType is EMPTY");

        // base64url
        Preconditions.checkState(this.content != null, "content is NULL");
        Preconditions.checkState(!this.content.isEmpty(), "content is EMPTY");
        // The length check sits inside the try, but Preconditions throws IllegalStateException, so
        // this catch does not swallow it.
        try {
            byte[] decoded = BaseEncoding.base64Url().decode(this.content);
            // Guards against content that is non-empty yet decodes to zero bytes. Base64url text
            // shorter than 2 characters cannot yield a byte.
            Preconditions.checkState((1 <= decoded.length),
                    "Length of decoded content is smaller than 1(%d)", decoded.length);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("content is NOT encoded as base64url");
        }

        // The PNG characteristics are optional, so they are validated only when present. The
        // content type is not checked against them.
        if (this.tcDisplayPNGCharacteristics != null) {
            this.tcDisplayPNGCharacteristics.validate();
        }
    }

    public static final class Builder implements Message.Builder {
        private final String contentType;  // required
        private final String content;  // required
        private DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristics;  // optional

        private Builder(String contentType, String content) {
            this.contentType = contentType;
            this.content = content;
        }

        /**
         * Builds a message object with the properties set in the builder.
         *
         * @return a message object
         */
        @Override
        public Transaction build() {
            Transaction transaction = new Transaction(this);
            transaction.validate();
            return transaction;
        }

        public Builder setTcDisplayPngCharacteristics(DisplayPngCharacteristicsDescriptor tcDisplayPngCharacteristics) {
            this.tcDisplayPNGCharacteristics = tcDisplayPngCharacteristics;
            return this;
        }
    }
}
