/*
 * Converts values to and from JSON and CBOR through two shared Jackson mappers, one per format.
 * Every read or write failure is rethrown as a NexsignException that keeps the cause. Its message
 * is the format's prefix followed by the underlying message, and its detailed status is
 * INVALID_CBOR for CBOR or INVALID_MESSAGE for JSON.
 */
package com.zennelor.nexsign.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.zennelor.nexsign.common.NexsignDetailedStatusCode;
import com.zennelor.nexsign.common.NexsignException;

import java.io.IOException;
import java.util.Map;

public class JacksonHelper {
    public static final String INVALID_CBOR_FORMAT = "[Invalid CBOR Format] ";
    public static final String INVALID_JSON_FORMAT = "[Invalid JSON Format] ";

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    private static final ObjectMapper CBOR_MAPPER = new ObjectMapper(new CBORFactory());

    @SuppressWarnings("unchecked")
    public static <T> Map<String, String> convertToMap(T fromValue) {
        // Converts in memory without producing text. The cast is unchecked, so map values keep
        // whatever types the conversion produced, and a non-string value only fails when it is
        // read as a String.
        return (Map<String, String>) JSON_MAPPER.convertValue(fromValue, Map.class);
    }

    public static <T> T fromCBOR(byte[] cbor, Class<T> classOfMessage) {
        try {
            // IOException covers mapping errors as well as malformed bytes, so a field type
            // mismatch is also reported as INVALID_CBOR.
            return CBOR_MAPPER.readValue(cbor, classOfMessage);
        } catch (IOException e) {
            throw new NexsignException(e, INVALID_CBOR_FORMAT + e.getMessage(), NexsignDetailedStatusCode.INVALID_CBOR);
        }
    }

    public static <T> T fromJson(String json, Class<T> classOfMessage) {
        try {
            return JSON_MAPPER.readValue(json, classOfMessage);
        } catch (IOException e) {
            throw new NexsignException(e, INVALID_JSON_FORMAT + e.getMessage(), NexsignDetailedStatusCode.INVALID_MESSAGE);
        }
    }

    public static <T> byte[] toCBOR(T value) {
        try {
            // Writing to bytes raises only JsonProcessingException, for example when a type cannot
            // be serialized, so no other IOException is caught here.
            return CBOR_MAPPER.writeValueAsBytes(value);
        } catch (JsonProcessingException e) {
            throw new NexsignException(e, INVALID_CBOR_FORMAT + e.getMessage(), NexsignDetailedStatusCode.INVALID_CBOR);
        }
    }

    public static <T> String toJson(T value) {
        try {
            return JSON_MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new NexsignException(e, INVALID_JSON_FORMAT + e.getMessage(), NexsignDetailedStatusCode.INVALID_MESSAGE);
        }
    }

}
