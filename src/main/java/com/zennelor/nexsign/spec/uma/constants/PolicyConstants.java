/*
 * Maps UAF policy names to integer verification codes in both directions through one Guava BiMap,
 * filled once in the static block.
 */
package com.zennelor.nexsign.spec.uma.constants;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

@SuppressWarnings("unused")
public class PolicyConstants {
    public static final int FINGERPRINT_VERIFICATION = 2;
    public static final int FACE_VERIFICATION = 16;
    public static final int VOICE_VERIFICATION = 8;
    public static final int IRIS_VERIFICATION = 64;
    /**
     * Adds up to 1048. It is never put in the mapper, so isUaf(1048) is false and toName(1048)
     * returns null.
     */
    public static final int FACE_VOICE_VERIFICATION = 1024 + 16 + 8;

    public static final String POLICY_UAF_FINGERPRINT = "uaf-fingerprint";
    public static final String POLICY_UAF_FACE = "uaf-face";
    public static final String POLICY_UAF_VOICE = "uaf-voice";
    public static final String POLICY_UAF_IRIS = "uaf-iris";

    /**
     * A HashBiMap rejects a value already bound to another key, so each registered code must stay
     * distinct or class loading fails.
     */
    private static BiMap<String, Integer> mapper = HashBiMap.create();

    static {
        mapper.put(POLICY_UAF_FINGERPRINT, FINGERPRINT_VERIFICATION);
        mapper.put(POLICY_UAF_FACE, FACE_VERIFICATION);
        mapper.put(POLICY_UAF_VOICE, VOICE_VERIFICATION);
        mapper.put(POLICY_UAF_IRIS, IRIS_VERIFICATION);
    }

    public static boolean isUaf(int authMode) {
        return mapper.inverse().containsKey(authMode);
    }

    public static boolean isUaf(String policy) {
        return mapper.containsKey(policy);
    }

    public static int toCode(String policy) {
        // Unboxing the Integer throws NullPointerException for a policy that is not in the map.
        // Check isUaf(String) first.
        return mapper.get(policy);
    }

    public static String toName(int code) {
        // Returns null for a code that is not registered.
        return mapper.inverse().get(code);
    }
}
