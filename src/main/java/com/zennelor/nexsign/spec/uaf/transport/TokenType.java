package com.zennelor.nexsign.spec.uaf.transport;

import java.util.HashSet;
import java.util.Set;

/**
 * Closed set of accepted token type names; Token.validate rejects any type string not listed here,
 * and matching is exact and case-sensitive.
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

    private static Set<String> request = new HashSet<>();

    static {
        request.add(HTTP_COOKIE);
        request.add(OAUTH);
        request.add(OAUTH2);
        request.add(SAML1_1);
        request.add(SAML2);
        request.add(JWT);
        request.add(OPENID_CONNECT);
    }

    /**
     * A null argument returns false because HashSet allows null lookups.
     */
    public static boolean contains(String type) {
        return request.contains(type);
    }
}
