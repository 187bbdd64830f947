/*
 * Whitelist check for transaction confirmation display content types, filled once at class load
 * with the two MIME strings.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag;

import java.util.HashSet;
import java.util.Set;

public final class TcDisplayContentType {

    public static final String CONTENT_TYPE_TEXT = "text/plain";
    public static final String CONTENT_TYPE_IMAGE = "image/png";

    private static Set<String> sTransactionConfirmationDisplayContentType = new HashSet<String>();

    static {
        sTransactionConfirmationDisplayContentType.add(CONTENT_TYPE_TEXT);
        sTransactionConfirmationDisplayContentType.add(CONTENT_TYPE_IMAGE);
    }

    private TcDisplayContentType() {
        throw new AssertionError();
    }

    public static boolean contains(String tcDisplayContentType) {
        // Exact, case-sensitive match: "text/plain" is accepted, "Text/Plain" is not. Null returns
        // false because HashSet permits a null lookup.
        return sTransactionConfirmationDisplayContentType.contains(tcDisplayContentType);
    }

}
