/*
 * TPM algorithm identifiers as 16-bit short constants. Every value here is below 0x8000, so each
 * fits a signed short without wrapping and compares directly with a short holding the same id.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class TPMAlgId {

  public static final short TPM_ALG_ERROR = 0x0000;
  public static final short TPM_ALG_RSA = 0x0001;
  /**
   * TPM_ALG_SHA and TPM_ALG_SHA1 share 0x0004, so a reverse lookup built from these fields has
   * only one name for both.
   */
  public static final short TPM_ALG_SHA = 0x0004;
  public static final short TPM_ALG_SHA1 = 0x0004;
  public static final short TPM_ALG_HMAC = 0x0005;
  public static final short TPM_ALG_AES = 0x0006;
  public static final short TPM_ALG_MGF1 = 0x0007;
  public static final short TPM_ALG_KEYEDHASH = 0x0008;
  public static final short TPM_ALG_XOR = 0x000A;
  public static final short TPM_ALG_SHA256 = 0x000B;
  public static final short TPM_ALG_SHA384 = 0x000C;
  public static final short TPM_ALG_SHA512 = 0x000D;
  /**
   * Gaps in the numbering, such as 0x000E and 0x000F, have no constant here, so an id in a gap
   * matches none of these names.
   */
  public static final short TPM_ALG_NULL = 0x0010;
  public static final short TPM_ALG_SM3_256 = 0x0012;
  public static final short TPM_ALG_SM4 = 0x0013;
  public static final short TPM_ALG_RSASSA = 0x0014;
  public static final short TPM_ALG_RSAES = 0x0015;
  public static final short TPM_ALG_RSAPSS = 0x0016;
  public static final short TPM_ALG_OAEP = 0x0017;
  public static final short TPM_ALG_ECDSA = 0x0018;
  public static final short TPM_ALG_ECDH = 0x0019;
  public static final short TPM_ALG_ECDAA = 0x001A;
  public static final short TPM_ALG_SM2 = 0x001B;
  public static final short TPM_ALG_ECSCHNORR = 0x001C;
  public static final short TPM_ALG_ECMQV = 0x001D;
  public static final short TPM_ALG_KDF1_SP800_56A = 0x0020;
  public static final short TPM_ALG_KDF2 = 0x0021;
  public static final short TPM_ALG_KDF1_SP800_108 = 0x0022;
  public static final short TPM_ALG_ECC = 0x0023;
  public static final short TPM_ALG_SYMCIPHER = 0x0025;
  public static final short TPM_ALG_CAMELLIA = 0x0026;
  public static final short TPM_ALG_CTR = 0x0040;
  public static final short TPM_ALG_OFB = 0x0041;
  public static final short TPM_ALG_CBC = 0x0042;
  public static final short TPM_ALG_CFB = 0x0043;
  public static final short TPM_ALG_ECB = 0x0044;

  /**
   * Six consecutive values, 0x00c1 through 0x00c6, named only by position.
   */
  public static final short reserved1 = 0x00c1;
  public static final short reserved2 = 0x00c2;
  public static final short reserved3 = 0x00c3;
  public static final short reserved4 = 0x00c4;
  public static final short reserved5 = 0x00c5;
  public static final short reserved6 = 0x00c6;

}
