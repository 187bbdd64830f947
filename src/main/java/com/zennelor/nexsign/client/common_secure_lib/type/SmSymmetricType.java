/*
 * Consecutive integer codes 0 to 6 for symmetric cipher types, where 6 marks that no symmetric
 * cipher is used.
 */
package com.zennelor.nexsign.client.common_secure_lib.type;

public class SmSymmetricType {

    //Symmetric type
    public static final int SYMMETRICTYPE_AES128 = 0;
    public static final int SYMMETRICTYPE_AES256 = 1;
    public static final int SYMMETRICTYPE_DES = 2;
    public static final int SYMMETRICTYPE_DES3 = 3;
    public static final int SYMMETRICTYPE_SXA = 4;
    public static final int SYMMETRICTYPE_SP = 5;
    public static final int SYMMETRICTYPE_NOT_USE = 6;
}
