/*
 * Integer codes 0 to 3 for the kind of security operation, where 3 marks an unsupported kind.
 */
package com.zennelor.nexsign.client.common_secure_lib.type;

public class SmOperationType {


    public static final int SECURITY_OPERATION_TYPE_UAF = 0;
    public static final int SECURITY_OPERATION_TYPE_NORMAL = 1;
    public static final int SECURITY_OPERATION_TYPE_FASTAUTH = 2;
    public static final int SECURITY_OPERATION_TYPE_NOT_SUPPORT = 3;
}
