package com.zennelor.nexsign.client.uaf.client.common.message;

/**
 * This class defines intent mime types that are used between the ASM module and the UAF client module.
 */
@SuppressWarnings("WeakerAccess")
public final class AsmIntentMimeType {

    /**
     * MIME type string used for intents exchanged between the ASM and UAF client modules.
     */
    public static final String TYPE = "application/fido.uaf_asm+json";

}
