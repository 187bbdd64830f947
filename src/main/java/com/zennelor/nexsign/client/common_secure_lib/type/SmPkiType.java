package com.zennelor.nexsign.client.common_secure_lib.type;

/**
 * Signature key types; RAW holds the bare signature values, DER holds the ASN.1 encoding.
 */
public class SmPkiType {

    //Pki type

    //TEE RSA_SSA_PSS_SHA256 RAW(NON DER Structure)
    public static final int PKITYPE_RSA_PSS_SHA256_RAW = 0;
    //TEE RSA_SSA_PSS_SHA256 DER
    public static final int PKITYPE_RSA_PSS_SHA256_DER = 1;
    //TEE ECDSA_SECP256R1_SHA256 RAW(NON DER Structure)
    public static final int PKITYPE_ECDSA_SECP256R1_SHA256_RAW = 2;
    //TEE ECDSA_SECP256R1_SHA256 DER
    public static final int PKITYPE_ECDSA_SECP256R1_SHA256_DER = 3;
    //TEE ECDSA_SECP256K1_SHA256 RAW(NON DER Structure)
    public static final int PKITYPE_ECDSA_SECP256K1_SHA256_RAW = 4;
    //TEE ECDSA_SECP256K1_SHA256 DER
    public static final int PKITYPE_ECDSA_SECP256K1_SHA256_DER = 5;
    //TEE RSA1024_RSA_SSA_PSS_SHA256 RAW(NON DER Structure)
    public static final int PKITYPE_RSA1024_PSS_SHA256_RAW = 6;
    //NOT SUPPORTED
    public static final int PKITYPE_NOT_SUPPORTED = 7;
}
