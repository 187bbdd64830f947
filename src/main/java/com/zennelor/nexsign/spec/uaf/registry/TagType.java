/*
 * Maps each UAF tag constant to its field name and marks some tags as attestation tags. A static
 * initializer reads this class's own fields by reflection, so a new short constant named TAG_ is
 * known to contains and stringValueOf without further steps. The attestation set is filled by
 * hand. Both tables are filled once at class load and only read afterwards.
 */
package com.zennelor.nexsign.spec.uaf.registry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * TAG types in UAF Protocol.
 */
public final class TagType {

    public static final short TAG_UAFV1_REG_ASSERTION = (short) 0x3E01;
    public static final short TAG_UAFV1_AUTH_ASSERTION = (short) 0x3E02;
    public static final short TAG_UAFV1_KRD = (short) 0x3E03;
    public static final short TAG_UAFV1_SIGNED_DATA = (short) 0x3E04;
    public static final short TAG_ATTESTATION_CERT = (short) 0x2E05;
    public static final short TAG_SIGNATURE = (short) 0x2E06;
    public static final short TAG_ATTESTATION_BASIC_FULL = (short) 0x3E07;
    public static final short TAG_ATTESTATION_BASIC_SURROGATE = (short) 0x3E08;
    public static final short TAG_ATTESTATION_BASIC_ECDAA = (short) 0x3E09;
    public static final short TAG_ATTESTATION_ATTCA = (short) 0x3E0A;
    public static final short TAG_KEYID = (short) 0x2E09;
    public static final short TAG_FINAL_CHALLENGE = (short) 0x2E0A;
    public static final short TAG_AAID = (short) 0x2E0B;
    public static final short TAG_PUB_KEY = (short) 0x2E0C;
    public static final short TAG_COUNTERS = (short) 0x2E0D;
    public static final short TAG_ASSERTION_INFO = (short) 0x2E0E;
    public static final short TAG_AUTHENTICATOR_NONCE = (short) 0x2E0F;
    public static final short TAG_TRANSACTION_CONTENT_HASH = (short) 0x2E10;

    public static final short TAG_EXTENSION_ID = (short) 0x2E13;
    public static final short TAG_EXTENSION_DATA = (short) 0x2E14;
    public static final short TAG_EXTENSION_1 = (short) 0x3E11;
    public static final short TAG_EXTENSION_2 = (short) 0x3E12;

    public static final short TAG_RAW_USER_VERIFICATION_INDEX = (short) 0x0103;
    public static final short TAG_USER_VERIFICATION_INDEX = (short) 0x0104;
    public static final short TAG_RESERVED_5 = (short) 0x0201;
    public static final short TAG_RAW_USER_VERIFICATION_STATE = (short) 0x0105;
    public static final short TAG_USER_VERIFICATION_STATE = (short) 0x0106;

    public static final short TAG_COMPOSITE = (short) 0x1000;
    public static final short TAG_CRITICAL = (short) 0x2000;

    /**
     * Tag type data.
     */
    private static Map<Short, String> sTagType = new HashMap<>();
    /**
     * Holds only the four tags added at the end of the static block; a new attestation tag must be
     * added there by hand.
     */
    private static Set<Short> sAttestationType = new HashSet<>();

    static {
        Field[] fields = TagType.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().startsWith("TAG_")) {
                // Skips prefixed fields of another type, which getShort could not read and would
                // reject with IllegalArgumentException.
                if ("short".equals(field.getType().getName())) {
                    try {
                        // For a static field the object passed to getShort is ignored, so passing
                        // the Field works. The values are all distinct; if two were equal, the
                        // name that survives would depend on the order getDeclaredFields returns,
                        // which is not fixed.
                        sTagType.put(field.getShort(field), field.getName());
                    } catch (IllegalAccessException e) {
                        // Thrown from a static initializer, this reaches callers as
                        // ExceptionInInitializerError and leaves the class unusable.
                        throw new IllegalStateException(
                                "Reflection error on field.getShort for field:" + field, e);
                    }
                }
            }
        }
        sAttestationType.add(TAG_ATTESTATION_CERT);
        sAttestationType.add(TAG_ATTESTATION_BASIC_FULL);
        sAttestationType.add(TAG_ATTESTATION_BASIC_SURROGATE);
        sAttestationType.add(TAG_ATTESTATION_ATTCA);
    }

    private TagType() {
        throw new AssertionError();
    }

    /**
     * Null gives false, and TAG_SIGNATURE (0x2E06) gives false because it is not in the set.
     */
    public static boolean containAttestationType(Short type) {
        return type != null && sAttestationType.contains(type);
    }

    public static boolean contains(Short type) {
        return sTagType.containsKey(type);
    }

    /**
     * Get the field name of the given tag.
     *
     * @param type a tag
     * @return the field name of the given tag
     */
    public static String stringValueOf(Short type) {
        // Never returns null: (short) 0x3E01 gives TAG_UAFV1_REG_ASSERTION, while null or an
        // unlisted tag gives an empty string.
        return type == null || !contains(type) ? "" : sTagType.get(type);
    }
}
