/*
 * Models the header common to protocol messages: a protocol version, an operation name, an
 * optional application ID, server data and extensions. Like the other messages, it is built either
 * from JSON through fromJson or through a Builder whose required version and operation are fixed
 * when it is created, and both paths call validate before returning. Validation delegates to
 * Version.validate for the version, to Operation.contains for the operation name, and to
 * Extension.validate for each extension.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class OperationHeader implements Message {
    private final Version upv;
    private final String op;
    private final String appID;
    private final String serverData;
    private final List<Extension> exts;

    /**
     * Parse failures become IllegalArgumentException, and rule violations found by validate
     * surface as IllegalStateException.
     */
    public static OperationHeader fromJson(String json) {
        OperationHeader operationHeader;

        try {
            operationHeader = GsonHelper.fromJson(json, OperationHeader.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
            | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        checkArgument(operationHeader != null, "gson.fromJson() return NULL");

        operationHeader.validate();

        return operationHeader;
    }

    /**
     * Version and operation are taken here rather than by setters because validate rejects a
     * header without them.
     */
    public static Builder newBuilder(Version upv, String op) {
        return new Builder(upv, op);
    }

    /**
     * Stores the builder's extension list without copying; setExtensionList always installs a new
     * ArrayList, so later builder calls do not alter a built header.
     */
    public OperationHeader(Builder builder) {
        this.upv = builder.upv;
        this.op = builder.op;
        this.appID = builder.appID;
        this.serverData = builder.serverData;
        this.exts = builder.exts;
    }

    public String getAppId() {
        return appID;
    }

    /**
     * The copy prevents callers from editing the stored extensions; null means no extensions were
     * supplied.
     */
    public List<Extension> getExtensionList() {
        return exts == null ? null : ImmutableList.copyOf(exts);
    }

    public String getOp() {
        return op;
    }

    public String getServerData() {
        return serverData;
    }

    public Version getUpv() {
        return upv;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "OperationHeader"
            + "{"
            + "upv=" + upv
            + ", op='" + op + '\''
            + ", appID='" + appID + '\''
            + ", serverData='" + serverData + '\''
            + ", exts=" + exts
            + "}";
    }

    @Override
    public void validate() {
        // The version is checked for null first because its own validate is called on it right
        // after.
        checkState(upv != null, "upv is NULL");
        upv.validate();

        checkState(op != null, "op is NULL");
        // Only the exact strings Reg, Auth and Dereg are accepted.
        checkState(Operation.contains(op), "op isn'tools supported");

        if (appID != null) {
            // The bounds are inclusive, so an empty appID (length 0) is accepted, while 513
            // characters fail.
            checkState(Range.closed(0, 512).contains(appID.length()), "Length of appID is"
                + " invalid(cur:%d, max:512)", appID.length());
        }

        if (serverData != null) {
            // Unlike appID, serverData must be at least one character when present: an empty
            // string fails here, while null skips the check.
            checkState(Range.closed(1, 1536).contains(serverData.length()), "Length of serverData"
                + " is invalid(cur:%d, max:1536)", serverData.length());
        }

        if (exts != null) {
            // A present extension list must be non-empty; leave the field null when there are no
            // extensions.
            checkState(!exts.isEmpty(), "exts is EMPTY");

            for (Extension item : exts) {
                checkState(item != null, "exts has NULL");
                item.validate();
            }
        }
    }

    /**
     * Version and operation are final because they are fixed by newBuilder; the optional parts are
     * set afterwards.
     */
    public static final class Builder implements Message.Builder {
        private final Version upv;
        private final String op;
        private String appID;
        private String serverData;
        private List<Extension> exts;

        private Builder(Version upv, String op) {
            super();
            this.upv = upv;
            this.op = op;
        }

        @Override
        public OperationHeader build() {
            OperationHeader operationHeader = new OperationHeader(this);

            operationHeader.validate();

            return operationHeader;
        }

        public Builder setAppId(String appID) {
            this.appID = appID;

            return this;
        }

        /**
         * A null argument is ignored and keeps any list set earlier; a non-null list is copied.
         */
        public Builder setExtensionList(List<Extension> exts) {
            if (exts != null) {
                this.exts = new ArrayList<>(exts);
            }

            return this;
        }

        /**
         * Passing null clears serverData, which then skips its length check.
         */
        public Builder setServerData(String serverData) {
            this.serverData = serverData;

            return this;
        }
    }
}
