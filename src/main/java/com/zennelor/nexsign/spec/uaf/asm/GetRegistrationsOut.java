package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Message carrying the registrations known to an ASM. Instances from the builder or from
 * fromJson() are always validated before they are returned.
 */
public class GetRegistrationsOut implements Message {

    /**
     * A list of all known User Registrations.
     */
    private final List<AppRegistration> appRegs;

    private GetRegistrationsOut(Builder builder) {
        this.appRegs = builder.appRegs;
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
    public static GetRegistrationsOut fromJson(String jsonStr) {
        GetRegistrationsOut obj;
        try {
            // Gson fills the final fields reflectively and bypasses the builder, so the object
            // must be validated afterwards.
            obj = GsonHelper.fromJson(jsonStr, GetRegistrationsOut.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // A null result is reported as a bad argument rather than a bad state, matching the parse
        // failures above.
        Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        obj.validate();
        return obj;
    }

    public static Builder newBuilder(List<AppRegistration> appReg) {
        return new Builder(appReg);
    }

    /**
     * Returns a list of all known User Registrations
     *
     * @return a list of all known User Registrations
     */
    public List<AppRegistration> getAppRegistrationList() {
        // Each call returns a new immutable copy, so callers cannot change the held list. The copy
        // throws if the list holds a null element.
        return ImmutableList.copyOf(appRegs);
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
        return "GetRegistrationsOut{" +
                "appRegs=" + appRegs +
                '}';
    }

    /**
     * Validates the state of the message object.
     *
     * @throws IllegalStateException if the object isn't in a right state
     */
    @Override
    public void validate() {
        // An empty list passes, so zero registrations is valid, but a null list or a null element
        // is not.
        Preconditions.checkState(this.appRegs != null, "appRegs is NULL");
        for (AppRegistration appReg : appRegs) {
            Preconditions.checkState(appReg != null, "appRegs has NULL");
            appReg.validate();
        }
    }

    public static final class Builder implements Message.Builder {
        // Required parameters
        private List<AppRegistration> appRegs;

        private Builder(List<AppRegistration> appReg) {
            if (appReg != null) {
                // A null input leaves appRegs null, and build() then fails validation with
                // "appRegs is NULL".
                this.appRegs = new ArrayList<>(appReg);  // defensive copy for a mutable object
            }
        }

        /**
         * Builds a message object with the properties set in the builder.
         *
         * @return a message object
         */
        @Override
        public GetRegistrationsOut build() {
            GetRegistrationsOut getRegistrationsOut = new GetRegistrationsOut(this);
            getRegistrationsOut.validate();
            return getRegistrationsOut;
        }
    }
}
