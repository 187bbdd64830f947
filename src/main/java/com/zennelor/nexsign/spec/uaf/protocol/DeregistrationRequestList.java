/*
 * Wraps a non-empty list of DeregistrationRequest objects whose JSON form is a bare array rather
 * than an object. fromJson() reads an array through a TypeToken, and toJson() writes the list
 * alone. Both ways of creating an instance go through Builder.build(), which runs validate().
 * Every element must be non-null and valid, and no two elements may report equal getUpv() values
 * in their headers.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeregistrationRequestList implements Message {

    private final List<DeregistrationRequest> uafDeregRequest;

    private DeregistrationRequestList(Builder builder) {
        this.uafDeregRequest = builder.uafDeregRequest;
    }

    public static DeregistrationRequestList fromJson(String jsonStr) {
        boolean notNull = false;
        List<DeregistrationRequest> list = null;

        // The TypeToken keeps the element type DeregistrationRequest, which a plain List.class
        // would lose at runtime.
        Type type = new TypeToken<List<DeregistrationRequest>>() {}.getType();
        try {
            list = GsonHelper.fromJson(jsonStr, type);
            notNull = (list != null);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }

        Preconditions.checkArgument(notNull, "gson.fromJson() return NULL");

        // Elements are null-checked and validated here; build() below then repeats these checks
        // and adds the duplicate-version rule. An input of "[]" passes this loop and then fails in
        // build() with "uafDeregRequest is EMPTY" as IllegalStateException rather than
        // IllegalArgumentException.
        for (DeregistrationRequest o : list) {
            Preconditions.checkArgument(o != null, "DeregistrationRequest list has NULL");
            o.validate();
        }

        return newBuilder(list).build();
    }

    public static Builder newBuilder(List<DeregistrationRequest> uafDeregRequest) {
        return new Builder(uafDeregRequest);
    }

    public List<DeregistrationRequest> getDeregistrationRequestList() {
        return ImmutableList.copyOf(this.uafDeregRequest);
    }

    @Override
    public String toJson() {
        // Serializes only the list, producing a JSON array in the same shape that fromJson()
        // accepts.
        return GsonHelper.getGson().toJson(this.uafDeregRequest);
    }

    @Override
    public String toString() {
        return "UafDeregRequest{" +
                "uafDeregRequest=" + uafDeregRequest +
                '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.uafDeregRequest != null, "uafDeregRequest is NULL");

        Preconditions.checkState(!this.uafDeregRequest.isEmpty(), "uafDeregRequest is EMPTY");

        // Collects the upv of each header. HashSet.add returns false when a value is already
        // present; for example, two requests whose headers carry the same version fail with
        // "duplicate versions". Equality is decided by the equals() of whatever getUpv() returns.
        Set<Object> upvSet = new HashSet<>();
        for (DeregistrationRequest obj : this.uafDeregRequest) {
            Preconditions.checkState(obj != null, "uafDeregRequest has NULL");

            // obj.validate() checks the header before it is read here.
            obj.validate();

            if(!upvSet.add(obj.getOperationHeader().getUpv())) {
                throw new IllegalStateException("duplicate versions");
            }
        }
    }


    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

        private List<DeregistrationRequest> uafDeregRequest;

        /**
         * Copies a non-null list so later edits by the caller do not change the built object. A
         * null list stays null, and build() rejects it.
         */
        private Builder(List<DeregistrationRequest> uafDeregRequest) {
            if(uafDeregRequest != null) {
                this.uafDeregRequest = new ArrayList<>(uafDeregRequest);
            }
        }

        @Override
        public DeregistrationRequestList build() {
            DeregistrationRequestList o = new DeregistrationRequestList(this);
            o.validate();
            return o;
        }
    }
}
