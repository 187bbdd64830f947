package uaf.asm.client;

import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;

import java.util.LinkedHashMap;

/**
 * The AAIDs of authenticators, kept in insertion order.
 */
public final class OrderedCache {
    public final LinkedHashMap<AuthenticatorInfo, String> entries =
            new LinkedHashMap<AuthenticatorInfo, String>();
}
