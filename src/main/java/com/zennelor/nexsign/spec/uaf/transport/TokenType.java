package com.zennelor.nexsign.spec.uaf.transport;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists the accepted token type strings and answers membership through contains(), which
 * Token.validate() uses. The private constructor throws, so the class can't be instantiated, even
 * reflectively.
 */
public final class TokenType {
    private TokenType() { throw new AssertionError();}

    public static final String HTTP_COOKIE = "HTTP_COOKIE";
    public static final String OAUTH = "OAUTH";
    public static final String OAUTH2= "OAUTH2";
    public static final String SAML1_1 = "SAML1_1";
    public static final String SAML2 = "SAML2";
    public static final String JWT = "JWT";
    public static final String OPENID_CONNECT = "OPENID_CONNECT";

    /**
     * Filled once in the static block below and only read afterwards; contains() does an exact
     * string match, and null gives false.
     */
    private static Set<String> tokenType = new HashSet<>();

    static {
        tokenType.add(HTTP_COOKIE);
        tokenType.add(OAUTH);
        tokenType.add(OAUTH2);
        tokenType.add(SAML1_1);
        tokenType.add(SAML2);
        tokenType.add(JWT);
        tokenType.add(OPENID_CONNECT);
    }

    public static boolean contains(String type) {
        return tokenType.contains(type);
    }
}
