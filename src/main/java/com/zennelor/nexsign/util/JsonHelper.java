/*
 * Parses and writes messages of the uma spec with a shared Gson instance that leaves HTML
 * characters unescaped. Parsing turns syntax, I/O, null and cast failures into
 * IllegalArgumentException, so callers handle a single unchecked type.
 */
package com.zennelor.nexsign.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class JsonHelper {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static <T extends com.zennelor.nexsign.spec.uma.message.Message> T fromJson(String json, Class<T> classOfMessage) {
        try {
            return GSON.fromJson(json, classOfMessage);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Gson fills its own default map type here. The cast does not convert anything, so numbers or
     * nested objects in the JSON are not turned into Strings.
     */
    @SuppressWarnings("unchecked")
    public static Map<String,String> toExtensionMap(String json) {
        return GSON.fromJson(json, Map.class);
    }

    public static String toJson(com.zennelor.nexsign.spec.uma.message.Message message) {
        return GSON.toJson(message);
    }
}
