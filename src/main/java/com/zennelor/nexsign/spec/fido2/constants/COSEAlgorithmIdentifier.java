/*
 * COSE algorithm numbers with their names, plus a reflection-built lookup from number to constant
 * name that contains and stringValueOf read. The static block fills the map once when the class
 * loads, and both lookup methods only read it afterwards.
 */
package com.zennelor.nexsign.spec.fido2.constants;

import com.zennelor.nexsign.util.BitFields;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class COSEAlgorithmIdentifier {

  // For EC DSA
  public static final int ES256 = -7;
  public static final String ES256_STR = "ES256";
  public static final int ES384 = -35;
  public static final String ES384_STR = "ES384";
  public static final int ES512 = -36;
  public static final String ES512_STR = "ES512";

  // For RSA
  public static final int RS256 = -257;
  public static final String RS256_STR = "RS256";
  public static final int RS384 = -258;
  public static final String RS384_STR = "RS384";
  public static final int RS512 = -259;
  public static final String RS512_STR = "RS512";
  public static final int RS1 = -65535;
  public static final String RS1_STR = "RS1";
  // For RSA PSS
  public static final int PS256 = -37;
  public static final String PS256_STR = "PS256";
  public static final int PS384 = -38;
  public static final String PS384_STR = "PS384";
  public static final int PS512 = -39;
  public static final String PS512_STR = "PS512";

  // For Edwards' curve
  public static final int EdDSA = -8;
  public static final String EdDSA_STR = "EdDSA";
  public static final int ED256 = -260;
  public static final String ED256_STR = "ED256";
  public static final int ED512 = -261;
  public static final String ED512_STR = "ED512";

  /**
   * Must stay declared above the static block: initializers run in text order, so the map has to
   * exist before the loop fills it.
   */
  private static Map<Integer, String> sAuthenticationAlgorithm = new HashMap<>();

  static {
    for (Field field : COSEAlgorithmIdentifier.class.getDeclaredFields()) {
      // Only int fields are taken, so the _STR strings and this map are skipped; the 13 values are
      // distinct, giving entries such as -7 mapped to "ES256".
      if ("int".equals(field.getType().getName())) {
        try {
          // For a static field getInt ignores its object argument.
          sAuthenticationAlgorithm.put(field.getInt(field), field.getName());
          System.out.println(field.getInt(field) + ": " + field.getName());
        } catch (final IllegalAccessException e) {
          // Throwing here aborts class initialization, so the class cannot be used afterwards.
          throw new IllegalStateException("Reflection error on field.getInt for field:" + field, e);
        }
      }
    }
  }

  public static boolean contains(Integer alg) {
    return alg != null && sAuthenticationAlgorithm.containsKey(alg);
  }

  public static String stringValueOf(Integer alg) {
    return alg != null ? BitFields.stringValueOf(sAuthenticationAlgorithm, alg) : "";
  }
}
