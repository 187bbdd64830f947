/*
 * String identifiers for six attestation statement formats, kept as compile-time constants so they
 * can serve as switch case labels.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class AttestationStatementFormat {

  public static final String NONE = "none";
  public static final String FIDO_U2F = "fido-u2f";
  public static final String ANDROID_SAFETYNET = "android-safetynet";
  public static final String ANDROID_KEY = "android-key";
  public static final String TPM = "tpm";
  public static final String PACKED = "packed";
}
