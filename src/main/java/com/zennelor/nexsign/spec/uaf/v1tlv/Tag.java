/*
 * Contract for TLV element classes that check their own fields in validate.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

public interface Tag {
    void validate();
}
