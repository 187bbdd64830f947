/*
 * Holds one versioned context data item, a Version plus a non-empty data string, used as the
 * entries of an OxygenContext. It is built through Builder or parsed from JSON, and validate()
 * runs at the end of both paths. The Swagger annotations describe the data field for generated API
 * docs.
 */
package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.util.GsonHelper;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "the data field of OxygenContext")
public class ContextData implements Message {
    private final Version version;

    @ApiModelProperty(value = "${contextData.data}")
    private final String data;

    public static final class Builder implements Message.Builder {
        private final Version version;
        private final String data;

        private Builder(Version version, String data) {
            this.version = version;
            this.data = data;
        }

        @Override
        public ContextData build() {
            // Validation runs after construction, so build() throws IllegalStateException instead
            // of returning an item with a null version or empty data.
            ContextData contextData = new ContextData(this);
            contextData.validate();
            return contextData;
        }
    }

    private ContextData(Builder builder) {
        this.version = builder.version;
        this.data = builder.data;
    }

    public static ContextData fromJson(String json) {
        boolean success;
        ContextData data;
        try {
            // Parsing bypasses Builder, so validate() is called on the result. Parser exceptions
            // become IllegalArgumentException, and a null result fails the check below.
            data = GsonHelper.fromJson(json, ContextData.class);
            success = data != null;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(success, "gson.fromJson() return NULL");
        data.validate();
        return data;
    }

    public static Builder newBuilder(Version version, String data) {
        return new Builder(version, data);
    }

    public String getData() {
        return data;
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "ContextData{" +
                "version=" + version +
                ", data='" + data + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // Null checks come before data.isEmpty() and version.validate() so neither call
        // dereferences null; the nested Version check runs last.
        Preconditions.checkState(version != null, "version is NULL");
        Preconditions.checkState(data != null, "data is NULL");
        Preconditions.checkState(!data.isEmpty(), "data is EMPTY");
        version.validate();
    }
}
