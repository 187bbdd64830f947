/*
 * Wraps one shared Gson instance to read and write protocol messages. HTML escaping is off, so
 * characters such as < and = stay literal in the output.
 */
package com.zennelor.nexsign.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennelor.nexsign.spec.uaf.common.Message;

import java.lang.reflect.Type;

/**
 * Utility class for serialization and deserialization of the FIDO JSON protocol messages.
 */
public class GsonHelper {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static <T extends Message> T fromJson(String json, Class<T> classOfMessage) {
        return GSON.fromJson(json, classOfMessage);
    }

    /**
     * Takes a Type rather than a Class, so generic targets such as parameterized collections can
     * be parsed, and T is not limited to Message.
     */
    public static <T> T fromJson(String json, Type typeOfMessage) {
        return GSON.fromJson(json, typeOfMessage);
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Message message) {
        return GSON.toJson(message);
    }
}
