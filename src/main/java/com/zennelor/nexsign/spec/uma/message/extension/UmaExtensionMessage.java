/*
 * Base for the extension messages. Each instance starts with the protocol version constant, which
 * can be read but not set, and toMap passes the JSON from the runtime class's toJson to JsonHelper
 * to get a string map.
 */
package com.zennelor.nexsign.spec.uma.message.extension;

import com.zennelor.nexsign.spec.uma.message.Message;
import com.zennelor.nexsign.util.JsonHelper;

import java.util.Map;

public class UmaExtensionMessage implements Message {
    private static final String UMA_EXT_PROTOCOL_VER = "2.1.1";
    private String version = UMA_EXT_PROTOCOL_VER;

    /**
     * Parses into clazz and runs validate before returning. For the extension classes here
     * validate is empty, so nothing is rejected.
     */
    public static <T extends Message> T fromJson(String json, Class<T> clazz) {
        Message message = JsonHelper.fromJson(json, clazz);
        message.validate();
        return (T) message;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void validate() {
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    public Map<String, String> toMap() {
        return JsonHelper.toExtensionMap(toJson());
    }
}
