package com.zennelor.nexsign.spec.uaf.common;

import java.io.Serializable;

/**
 * common methods for message classes
 */
public interface Message extends Serializable {

    /**
     * Serializes the message object into a JSON string.
     *
     * @return a JSON string
     */
    String toJson();

    /**
     * Validates the state of the message object.
     *
     * @throws IllegalStateException if the object isn't in a right state
     */
    void validate();

    /**
     * Builders are expected to validate the object before returning it, so build() throws
     * IllegalStateException on bad input.
     */
    interface Builder {
        /**
         * Builds a message object with the properties set in the builder.
         *
         * @return a message object
         */
        Message build();
    }
}
