/*
 * Stand-in for the FIDO UAF server and the UMA server (a sign-in service): the keys users have
 * registered, kept in memory while the server runs. One entry per UAF key: the account it belongs
 * to, the device, the AAID, the key ID, the public key, the sign counter and the facet it was
 * registered from.
 */
package standin.server;

import com.google.common.io.BaseEncoding;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Registrations {

    static final class Registration {
        final String account;
        final String deviceId;
        final String aaid;
        final byte[] keyId;
        final PublicKey publicKey;
        final String facetId;
        int signCounter;

        Registration(String account, String deviceId, String aaid, byte[] keyId, PublicKey publicKey,
                     String facetId, int signCounter) {
            this.account = account;
            this.deviceId = deviceId;
            this.aaid = aaid;
            this.keyId = keyId;
            this.publicKey = publicKey;
            this.facetId = facetId;
            this.signCounter = signCounter;
        }

        /** The key ID as UAF messages carry it: base64url without padding. */
        String keyIdText() {
            return BaseEncoding.base64Url().omitPadding().encode(keyId);
        }
    }

    private final List<Registration> registrations = new ArrayList<>();

    /** Adds a key; an earlier entry with the same AAID and key ID is dropped. */
    void add(Registration registration) {
        registrations.removeIf(r -> r.aaid.equals(registration.aaid) && r.keyIdText().equals(registration.keyIdText()));
        registrations.add(registration);
    }

    /** The keys of an account; a null device or AAID list matches any. */
    List<Registration> find(String account, String deviceId, Collection<String> aaids) {
        List<Registration> found = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.account.equals(account)
                    && (deviceId == null || deviceId.equals(r.deviceId))
                    && (aaids == null || aaids.contains(r.aaid))) {
                found.add(r);
            }
        }
        return found;
    }

    Registration find(String aaid, String keyId) {
        for (Registration r : registrations) {
            if (r.aaid.equals(aaid) && r.keyIdText().equals(keyId)) {
                return r;
            }
        }
        return null;
    }

    void remove(Collection<Registration> removed) {
        registrations.removeAll(removed);
    }

    /** The facets keys were registered from. */
    List<String> facetIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (Registration r : registrations) {
            ids.add(r.facetId);
        }
        return new ArrayList<>(ids);
    }
}
