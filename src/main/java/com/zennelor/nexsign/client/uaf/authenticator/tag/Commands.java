/*
 * Base type for UAF authenticator commands: each subclass fixes a tag through the constructor and
 * supplies encode(). toJson returns null and validate does nothing unless overridden, and GSON is
 * one instance shared by subclasses.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag;

import com.google.gson.Gson;
import com.zennelor.nexsign.spec.uaf.common.Message;

// UAF Commands
public abstract class Commands implements Message {
    private static final String TAG = Commands.class.getSimpleName();

    protected static final Gson GSON = new Gson();

    private final short mTag;

    public Commands(short tag) {
        this.mTag = tag;
    }

    public short getTag() {
        return mTag;
    }

    public abstract byte[] encode();

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public void validate() {
    }

    public abstract static class Builder {

        public abstract Commands build();
    }

}
