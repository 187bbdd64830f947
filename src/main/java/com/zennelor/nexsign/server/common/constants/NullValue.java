/*
 * Holds the text "null" and a typed getter that always returns null.
 */
package com.zennelor.nexsign.server.common.constants;

public class NullValue {
     public static final String NULL_STRING = "null";
     public static <T> T get(Class<T> type) {
         return null;
     }
}
