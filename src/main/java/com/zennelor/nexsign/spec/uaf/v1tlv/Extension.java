/*
 * Common contract for extension containers exposing ID, data, tag and encoding.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

public interface Extension extends Tag {

    byte[] encode();

    ExtensionData getExtensionData();

    ExtensionId getExtensionId();

    short getTag();

}
