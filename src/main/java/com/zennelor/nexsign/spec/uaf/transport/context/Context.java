/*
 * Carries the transport context as an optional list of OxygenContext entries and an optional RP
 * context kept as a raw JSON string. Builder and fromJson() both end in validate(), which requires
 * at least one of the two parts. It then checks each part in depth: every list entry through its
 * own validate(), and the RP string by parsing it with RpContext.fromJson(). The getter hands out
 * an immutable copy of the list, so callers can't change a built Context.
 */
package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class Context implements Message {
    private final List<OxygenContext> o2Context;
    private final String rpContext;

    public static final class Builder implements Message.Builder {
        /**
         * Left null when the caller passes null, so absence survives into the built Context
         * instead of becoming an empty list, which validate() would reject.
         */
        private List<OxygenContext> o2Context;
        private final String rpContext;

        private Builder(List<OxygenContext> o2Context, String rpContext) {
            if (o2Context != null) {
                // Copied so later changes to the caller's list don't reach the built Context.
                this.o2Context = new ArrayList<>(o2Context);
            }
            this.rpContext = rpContext;
        }

        @Override
        public Context build() {
            Context context = new Context(this);
            context.validate();
            return context;
        }
    }

    private Context(Builder builder) {
        this.o2Context = builder.o2Context;
        this.rpContext = builder.rpContext;
    }

    public static Context fromJson(String json) {
        boolean success;
        Context context;
        try {
            // Parsing skips Builder, so validate() below applies the same rules to JSON input.
            context = GsonHelper.getGson().fromJson(json, Context.class);
            success = (context != null);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(success, "gson.fromJson() return NULL");
        context.validate();
        return context;
    }

    public static Builder newBuilder(List<OxygenContext> o2Context, String rpContext) {
        return new Builder(o2Context, rpContext);
    }

    public List<OxygenContext> getO2ContextList() {
        // Returns null when no list was given; otherwise returns a copy that rejects modification.
        return (o2Context != null) ? ImmutableList.copyOf(o2Context) : null;
    }

    public String getRpContext() {
        return rpContext;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "Context{" +
                "o2Context=" + o2Context +
                ", rpContext='" + rpContext + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // Either part alone is enough; only both null is rejected here.
        Preconditions.checkState(o2Context != null || rpContext != null,
                "o2Context and rpContext is NULL");

        if (o2Context != null) {
            // A present list must hold at least one entry and no null entries, and each entry is
            // validated in turn.
            Preconditions.checkState(!o2Context.isEmpty(), "o2Context is EMPTY");
            for (OxygenContext context : o2Context) {
                Preconditions.checkState(context != null, "o2Context has NULL");
                context.validate();
            }
        }

        // A malformed or invalid RP string surfaces as the IllegalArgumentException or
        // IllegalStateException thrown by RpContext.fromJson(); the parsed object is discarded.
        if (rpContext != null) {
            Preconditions.checkState(!rpContext.isEmpty(), "rpContext is EMPTY");

            // Parsing validates the RP context JSON.
            RpContext.fromJson(rpContext);
        }
    }
}
