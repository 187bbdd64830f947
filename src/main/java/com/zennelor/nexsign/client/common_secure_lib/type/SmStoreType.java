/*
 * Integer codes 0 to 3 for where security objects are stored; 3 marks an unsupported store.
 */
package com.zennelor.nexsign.client.common_secure_lib.type;

public class SmStoreType {
    public static final int SECURITY_OBJECT_TYPE_WBC = 0;
    public static final int SECURITY_OBJECT_TYPE_TEE = 1;
    public static final int SECURITY_OBJECT_TYPE_FILESYSTEM = 2;
    public static final int SECURITY_OBJECT_TYPE_NOT_SUPPORT = 3;
}
