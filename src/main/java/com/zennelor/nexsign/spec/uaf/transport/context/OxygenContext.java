/*
 * Represents one context entry: an id that must be a known ContextId and a non-empty list of
 * ContextData items. Context holds a list of these and validates each one. Builder and fromJson()
 * both end in validate(), which walks into every ContextData, so a valid OxygenContext implies
 * valid nested data and versions.
 */
package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

public class OxygenContext implements Message {

    @ApiModelProperty(value = "${oxygenContext.id}")
    private final String id;

    private final List<ContextData> data;

    public static final class Builder implements Message.Builder {
        private final String id;
        /**
         * Left null when null is passed, so validate() reports "data is NULL" instead of "data is
         * EMPTY".
         */
        private List<ContextData> data;

        private Builder(String id, List<ContextData> data) {
            this.id = id;
            if (data != null) {
                // Copied so later changes to the caller's list don't reach the built object.
                this.data = new ArrayList<>(data);
            }
        }

        @Override
        public OxygenContext build() {
            OxygenContext oxygenContext = new OxygenContext(this);
            oxygenContext.validate();
            return oxygenContext;
        }
    }

    private OxygenContext(Builder builder) {
        this.id = builder.id;
        this.data = builder.data;
    }

    public static OxygenContext fromJson(String json) {
        boolean success;
        OxygenContext context;
        try {
            // Parser errors become IllegalArgumentException, and validate() then covers JSON input
            // that never went through Builder.
            context = GsonHelper.fromJson(json, OxygenContext.class);
            success = (context != null);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(success, "gson.fromJson() return NULL");
        context.validate();
        return context;
    }

    public static Builder newBuilder(String id, List<ContextData> data) {
        return new Builder(id, data);
    }

    public List<ContextData> getDataList() {
        // Returns an immutable copy. This relies on validate() having ensured a non-null list with
        // no null elements, which ImmutableList.copyOf() requires.
        return ImmutableList.copyOf(this.data);
    }

    public String getId() {
        return id;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "OxygenContext{" +
                "id='" + id + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public void validate() {
        // Both null checks run before either isEmpty() call so neither can throw
        // NullPointerException. The id is then matched exactly against ContextId, so "location"
        // fails.
        Preconditions.checkState(id != null, "id is NULL");
        Preconditions.checkState(data != null, "data is NULL");
        Preconditions.checkState(!id.isEmpty(), "id is EMPTY");
        Preconditions.checkState(!data.isEmpty(), "data is EMPTY");
        Preconditions.checkState(ContextId.contains(id), "id is NOT ContextId");
        // Each item must be non-null and pass its own validate(); the first failure ends the loop
        // with IllegalStateException.
        for (ContextData m : data) {
            Preconditions.checkState(m != null, "data has NULL");
            m.validate();
        }
    }
}
