package com.zennelor.nexsign.spec.uaf.v1tlv.ext;

import java.util.List;

/**
 * A list of vi entries that can be read back as Base64 URL strings without padding.
 */
public interface FidListExt {

    /** Get the first vi in Base64 URL encoded format. */
    String getEncodedVi();

    /** Get list of vi in Base64 URL encoded format. */
    List<String> getEncodedViList();

    /** Get the number of vi entries. */
    short getNum();
}
