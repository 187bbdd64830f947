/*
 * TPM structure tag values as int constants, grouped into session, attestation and other tags.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class TPMStructureTags {

  /**
   * Lies outside the 0x8000 block the other tags use.
   */
  public static final int TPM_ST_RSP_COMMAND = 0xC4;
  /**
   * Tags from 0x8000 up exceed Short.MAX_VALUE, so a tag read as a signed short must be masked
   * with 0xFFFF before comparing; 0x8001 read raw would be -32767.
   */
  public static final int TPM_ST_NO_SESSIONS = 0x8001;
  public static final int TPM_ST_NULL = 0x8000;
  public static final int TPM_ST_SESSIONS = 0x8002;
  public static final int RESERVED1 = 0x8003;
  public static final int RESERVED2 = 0x8004;
  public static final int RESERVED3 = 0x801B;
  // For Attestation
  public static final int TPM_ST_ATTEST_NV = 0x8014;
  public static final int TPM_ST_ATTEST_COMMAND_AUDIT = 0x8015;
  public static final int TPM_ST_ATTEST_SESSION_AUDIT = 0x8016;
  public static final int TPM_ST_ATTEST_CERTIFY = 0x8017;
  public static final int TPM_ST_ATTEST_QUOTE = 0x8018;
  public static final int TPM_ST_ATTEST_TIME = 0x8019;
  public static final int TPM_ST_ATTEST_CREATION = 0x801A;

  public static final int TPM_ST_CREATION = 0x8021;
  public static final int TPM_ST_VERIFIED = 0x8022;
  public static final int TPM_ST_AUTH_SECRET = 0x8023;
  public static final int TPM_ST_HASHCHECK = 0x8024;
  public static final int TPM_ST_AUTH_SIGNED = 0x8025;
  public static final int TPM_ST_FU_MANIFEST = 0x8026;
}
