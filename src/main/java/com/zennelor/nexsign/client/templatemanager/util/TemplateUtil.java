/*
 * Maps an AAID or a device type name to an integer verification type, returning -1 for anything it
 * does not recognize; both methods give 16, 8 and 1048 for their matching cases.
 */
package com.zennelor.nexsign.client.templatemanager.util;

public class TemplateUtil {
    /**
     * The bytes are decoded with the platform default charset, and an AAID shorter than eight
     * characters throws StringIndexOutOfBoundsException.
     */
    public static int converAAIdToUserVerficationType(byte[] aaId){
        // the eighth character of the AAID selects the verification type
        switch(new String(aaId).charAt(7)){
            case '0':
            case '1':
                return 2;
            case '2':
                return 16;
            case '3':
                return 8;
            case '4':
                return 1048;
            case '5':
                return 4;
            default:
                return -1;
        }
    }



    /**
     * Matching is exact and case-sensitive, so "Face" returns -1, and a null deviceType throws
     * NullPointerException.
     */
    public static int converTypeToUserVerficationType(String deviceType){
        switch(deviceType){
            case "face":
                return 16;
            case "voice":
                return 8;
            case "faceandvoice":
                return 1048;
            default:
                return -1;
        }
    }


}
