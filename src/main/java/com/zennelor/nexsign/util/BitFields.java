/*
 * Turns an integer bit mask into a pipe-joined string of the names whose flag bits are all set in
 * it.
 */
package com.zennelor.nexsign.util;

import com.google.common.base.Joiner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BitFields {
    public static <T extends Number> String stringValueOf(Map<T, String> types, int value) {
        Set<String> elements = new HashSet<>();
        for (T key : types.keySet()) {
            // A key matches only when every one of its bits is set, so keys 1, 2 and 4 with value
            // 5 match 1 and 4. A zero key always matches.
            if ((key.intValue() & value) == key.intValue()) {
                String v = types.get(key);
                if (v != null) {
                    elements.add(v);
                }
            }
        }
        // Names come from a HashSet, so duplicate names collapse to one and their order in the
        // output is not fixed.
        return Joiner.on("|").join(elements);
    }
}
