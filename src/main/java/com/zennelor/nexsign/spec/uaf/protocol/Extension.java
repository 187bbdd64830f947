/*
 * Carries one extension as an id, a base64url data string and a fail_if_unknown flag. An instance
 * is created through Builder or parsed through fromJson(), and validate() runs on both paths. The
 * builder takes fail_if_unknown as a primitive boolean, so only a parsed instance can hold a null
 * flag, and validate() rejects that.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class Extension implements Message {

    private final String id;

    private final String data;

    private final Boolean fail_if_unknown;

    private Extension(Builder builder) {
        this.id = builder.id;
        this.data = builder.data;
        this.fail_if_unknown = builder.fail_if_unknown;
    }

    public static Extension fromJson(String jsonStr) {
        boolean notNull = false;
        Extension obj = null;
        try {
            obj = GsonHelper.fromJson(jsonStr, Extension.class);
            notNull = (obj != null);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }

        Preconditions.checkArgument(notNull, "gson.fromJson() return NULL");

        // Parsed objects do not go through Builder, so validate() is applied here. Its failures
        // are IllegalStateException, while parse failures are IllegalArgumentException.
        obj.validate();

        return obj;
    }

    public static Builder newBuilder(String id, String data, boolean fail_if_unknown) {
        return new Builder(id, data, fail_if_unknown);
    }

    public String getData() {
        return data;
    }

    /**
     * Unboxes the stored Boolean; validate() has ensured it is non-null on every built or parsed
     * instance.
     */
    public boolean getFailIfUnknown() {
        return fail_if_unknown;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "Extension{" +
                "id='" + id + '\'' +
                ", data='" + data + '\'' +
                ", fail_if_unknown=" + fail_if_unknown +
                '}';
    }

    @Override
    public void validate() {
        // id
        Preconditions.checkState(this.id != null, "id is NULL");

        // The empty check runs first so an empty id gets its own message. The range check then
        // caps the length at 32 characters; for example, a 33-character id fails with cur:33.
        Preconditions.checkState(!this.id.isEmpty(), "id is EMPTY");

        Preconditions.checkState(Range.closed(1, 32).contains(this.id.length()),
                "Length of id is invalid(cur:%s, max:32)", this.id.length());

        // data
        Preconditions.checkState(this.data != null, "data is NULL");

        // Only decodability is checked, and the decoded bytes are thrown away. Any character
        // outside the base64url alphabet, such as '+' or '/', makes the decoder throw
        // IllegalArgumentException, which is turned into IllegalStateException.
        try {
            BaseEncoding.base64Url().decode(this.data);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("data is NOT encoded as base64url");
        }

        // fail_if_unknown
        Preconditions.checkState(this.fail_if_unknown != null, "fail_if_unknown is NULL");
    }


    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

        private final String id;

        private final String data;

        private final Boolean fail_if_unknown;

        /**
         * Boxes the primitive flag, so fail_if_unknown is never null on the builder path.
         */
        private Builder(String id, String data, boolean fail_if_unknown) {
            this.id = id;
            this.data = data;
            this.fail_if_unknown = fail_if_unknown;
        }


        @Override
        public Extension build() {
            Extension o = new Extension(this);
            o.validate();
            return o;
        }
    }
}
