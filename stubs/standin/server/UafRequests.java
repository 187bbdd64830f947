/*
 * Stand-in for the FIDO UAF server and the UMA server (a sign-in service), UAF part: builds the UAF
 * requests the server hands out (a fresh random challenge, an empty appID so the UAF client uses its
 * own facet, a policy naming the AAIDs of this app's authenticators) and checks the responses that
 * come back against them (challenge, final challenge, AAID, key ID, attestation and signature).
 */
package standin.server;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.server.common.constants.CommonConstants;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.PublicKeyFormat;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorSignAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.DeregisterAuthenticator;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.FinalChallengeParams;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.Krd;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.SignedData;
import com.zennelor.nexsign.spec.uma.constants.PolicyConstants;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands out UAF requests and checks the answers against them. Each Reg or Auth request gets a
 * fresh random challenge and waits in the pending map under that challenge. A response carrying
 * that server challenge takes it out, so it can be answered once only; deregistration requests are
 * never kept. Policy names map to AAIDs through static tables that the static block fills once.
 * Checked registrations are returned for the caller to store, while a checked authentication
 * updates the sign counters of the stored keys in place.
 */
final class UafRequests {

    static final long LIFETIME_MILLIS = 5 * 60 * 1000L;

    /** Empty: the UAF client then takes the caller's own facet as the appID (FacetIdResolver). */
    private static final String APP_ID = "";

    /** The extension the authenticators read the transaction text from (UafAssertionTask). */
    private static final String TRANSACTION_TEXT_EXTENSION = "EXT_53D5_20010001";

    /**
     * The policy names the server knows and the AAIDs of this app's authenticators under each
     * (unnamed/AuthenticatorFactory and AuthenticatorRegistry: the WBC and the KEYSTORE AAID).
     */
    private static final Map<String, List<String>> POLICIES = new LinkedHashMap<>();
    private static final Map<String, String> POLICY_BY_AAID = new LinkedHashMap<>();
    private static final Map<String, Integer> VERIFICATION_BY_AAID = new HashMap<>();

    static {
        policy("pin", UserVerification.USER_VERIFY_PASSCODE, "53D5#1450", "53D5#1550");
        policy("fingerprint", UserVerification.USER_VERIFY_FINGERPRINT,
                "53D5#8400", "53D5#8500", "53D5#1400", "53D5#1500", "53D5#1410", "53D5#1510");
        policy("face", UserVerification.USER_VERIFY_FACEPRINT, "53D5#1422", "53D5#1522");
        policy("facesait", UserVerification.USER_VERIFY_FACEPRINT, "53D5#1420", "53D5#1520");
        policy("voice", UserVerification.USER_VERIFY_VOICEPRINT, "53D5#1431", "53D5#1531");
        policy("faceandvoice", PolicyConstants.FACE_VOICE_VERIFICATION, "53D5#1441", "53D5#1541");
        policy("biometricprompt", UserVerification.USER_VERIFY_NONE, "53D5#1463", "53D5#8500");
        policy("otp", UserVerification.USER_VERIFY_NONE, "53D5#1460", "53D5#1560");
        policy("uvless", UserVerification.USER_VERIFY_NONE, "53D5#1461", "53D5#1561");
        policy("userchoice", UserVerification.USER_VERIFY_NONE, "53D5#1462", "53D5#1562");
        // Samsung Pass binds its own key (no UAF verification, no offline use), named as
        // PassOperationManager names the authenticators.
        policy("SAMSUNGPASS_FINGER", 0, "AUTHENTICATOR_FINGER");
        policy("SAMSUNGPASS_IRIS", 0, "AUTHENTICATOR_IRIS");
    }

    private static void policy(String name, int userVerification, String... aaids) {
        POLICIES.put(name, Arrays.asList(aaids));
        for (String aaid : aaids) {
            POLICY_BY_AAID.putIfAbsent(aaid, name);
            VERIFICATION_BY_AAID.putIfAbsent(aaid, userVerification);
        }
    }

    /** The AAIDs a policy name stands for ("pin", "uaf-fingerprint", ...), or null if unknown. */
    static List<String> aaidsOf(String policyName) {
        if (POLICIES.containsKey(policyName)) {
            return POLICIES.get(policyName);
        }
        if (policyName != null && PolicyConstants.isUaf(policyName)) {
            List<String> aaids = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : VERIFICATION_BY_AAID.entrySet()) {
                if (entry.getValue() == PolicyConstants.toCode(policyName)) {
                    aaids.add(entry.getKey());
                }
            }
            return aaids.isEmpty() ? null : aaids;
        }
        return null;
    }

    static List<String> allAaids() {
        return new ArrayList<>(POLICY_BY_AAID.keySet());
    }

    static String policyOf(String aaid) {
        return POLICY_BY_AAID.get(aaid);
    }

    static int userVerificationOf(String aaid) {
        Integer userVerification = VERIFICATION_BY_AAID.get(aaid);
        return userVerification == null ? 0 : userVerification;
    }

    /** A request handed out and not yet answered. */
    static final class Issued {
        String op;
        String challenge;
        /** The UAF protocol message (a JSON array of requests). */
        String message;
        String account;
        String deviceId;
        List<String> aaids;
        /** The key IDs an answer may use; null when any registered key will do. */
        Set<String> keyIds;
        long time;
    }

    /** A response the server refuses, with the UAF status code saying why. */
    static final class Rejected extends Exception {
        final int status;

        Rejected(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, Issued> pending = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Registrations registrations;

    UafRequests(Registrations registrations) {
        this.registrations = registrations;
    }

    String randomText(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return BaseEncoding.base64Url().omitPadding().encode(value);
    }

    String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    private Issued issue(String op, String account, String deviceId, List<String> aaids, Set<String> keyIds) {
        Issued issued = new Issued();
        issued.op = op;
        issued.challenge = randomText(32);
        issued.account = account;
        issued.deviceId = deviceId;
        issued.aaids = aaids;
        issued.keyIds = keyIds;
        issued.time = System.currentTimeMillis();
        pending.put(issued.challenge, issued);
        return issued;
    }

    private static OperationHeader.Builder header(String op) {
        return OperationHeader.newBuilder(Version.UPV10, op).setAppId(APP_ID);
    }

    Issued registration(String account, String deviceId, String username, List<String> aaids) {
        Issued issued = issue("Reg", account, deviceId, aaids, null);
        // each AAID is an accepted alternative of its own
        List<List<MatchCriteria>> accepted = new ArrayList<>();
        for (String aaid : aaids) {
            accepted.add(Collections.singletonList(MatchCriteria.newBuilder().setAaidList(Collections.singletonList(aaid)).build()));
        }
        Policy policy = Policy.newBuilder(accepted).build();
        RegistrationRequest request = RegistrationRequest.newBuilder(header("Reg").build(), issued.challenge, username, policy).build();
        issued.message = RegistrationRequestList.newBuilder(Collections.singletonList(request)).build().toJson();
        return issued;
    }

    /**
     * With registered keys the policy names each AAID with its key IDs; without (no user named) it
     * names the AAIDs only. The transaction, if any, is the base64url content for the tc type.
     */
    Issued authentication(String account, String deviceId, List<String> aaids, List<Registrations.Registration> registered,
                          String tcType, String content) {
        List<List<MatchCriteria>> accepted = new ArrayList<>();
        Set<String> keyIds = null;
        if (registered == null) {
            accepted.add(Collections.singletonList(MatchCriteria.newBuilder().setAaidList(aaids).build()));
        } else {
            keyIds = new HashSet<>();
            Map<String, List<String>> keyIdsByAaid = new LinkedHashMap<>();
            for (Registrations.Registration r : registered) {
                keyIdsByAaid.computeIfAbsent(r.aaid, aaid -> new ArrayList<>()).add(r.keyIdText());
                keyIds.add(r.keyIdText());
            }
            for (Map.Entry<String, List<String>> entry : keyIdsByAaid.entrySet()) {
                accepted.add(Collections.singletonList(MatchCriteria.newBuilder()
                        .setAaidList(Collections.singletonList(entry.getKey()))
                        .setKeyIDList(entry.getValue())
                        .build()));
            }
        }
        Issued issued = issue("Auth", account, deviceId, aaids, keyIds);
        OperationHeader.Builder header = header("Auth");
        List<Transaction> transactions = null;
        if (tcType != null && content != null) {
            if (CommonConstants.PARAM_TC_TYPE_EXT_TC_TEXT.equals(tcType)) {
                header.setExtensionList(Collections.singletonList(Extension.newBuilder(TRANSACTION_TEXT_EXTENSION, content, false).build()));
            } else {
                String contentType = CommonConstants.PARAM_TC_TYPE_TC_IMAGE.equals(tcType) ? "image/png" : "text/plain";
                transactions = Collections.singletonList(Transaction.newBuilder(contentType, content).build());
            }
        }
        AuthenticationRequest request = AuthenticationRequest.newBuilder(header.build(), issued.challenge, Policy.newBuilder(accepted).build())
                .setTransactionList(transactions)
                .build();
        issued.message = AuthenticationRequestList.newBuilder(Collections.singletonList(request)).build().toJson();
        return issued;
    }

    /** A deregistration request for the given keys; nothing is pending for it, as no answer comes back. */
    String deregistration(List<Registrations.Registration> registered) {
        List<DeregisterAuthenticator> authenticators = new ArrayList<>();
        for (Registrations.Registration r : registered) {
            authenticators.add(DeregisterAuthenticator.newBuilder(r.aaid, r.keyIdText()).build());
        }
        DeregistrationRequest request = DeregistrationRequest.newBuilder(header("Dereg").build(), authenticators).build();
        return DeregistrationRequestList.newBuilder(Collections.singletonList(request)).build().toJson();
    }

    /**
     * Checks a registration response (a UAF protocol message) and returns the keys it registers,
     * not yet stored. The request it answers is found by its challenge and used up; a non-null
     * expected challenge (the one of a UMA context) must be that one.
     */
    List<Registrations.Registration> checkRegistration(String protocolMessage, String expectedChallenge) throws Rejected {
        try {
            return readRegistration(protocolMessage, expectedChallenge);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new Rejected(UafStatusCode.BAD_REQUEST, "registration response cannot be read: " + e.getMessage());
        }
    }

    private List<Registrations.Registration> readRegistration(String protocolMessage, String expectedChallenge) throws Rejected {
        List<Registrations.Registration> added = new ArrayList<>();
        for (RegistrationResponse response : RegistrationResponseList.fromJson(protocolMessage).getRegistrationResponseList()) {
            FinalChallengeParams params = response.getDecodedFcParams();
            Issued issued = answered("Reg", params, expectedChallenge);
            byte[] finalChallenge = sha256(response.getFcParams());
            for (AuthenticatorRegistrationAssertion assertion : response.getAuthRegAssertionList()) {
                checkScheme(assertion.getAssertionScheme());
                RegAssertion regAssertion = new RegAssertion(BaseEncoding.base64Url().decode(assertion.getAssertion()));
                Krd krd = regAssertion.getKrd();
                if (!issued.aaids.contains(krd.getAaid())) {
                    throw new Rejected(UafStatusCode.UNACCEPTABLE_AUTHENTICATOR, "AAID " + krd.getAaid() + " is not in the policy");
                }
                if (!Arrays.equals(finalChallenge, krd.getFinalChallenge())) {
                    throw new Rejected(UafStatusCode.REQUEST_INVALID, "final challenge does not match");
                }
                PublicKey publicKey = publicKey(krd.getAssertionInfo().getPublicKeyAlgAndEncoding(), krd.getPublicKey());
                short algorithm = krd.getAssertionInfo().getSignatureAlgAndEncoding();
                boolean attested;
                if (regAssertion.getAttestationType() == 0x3E08) {
                    attested = verify(publicKey, algorithm, krd.encode(), regAssertion.getAttestationBasicSurrogate().getSignature());
                } else if (regAssertion.getAttestationType() == 0x3E07) {
                    // Only the signature over the key registration data is checked, with the
                    // certificate's public key. The certificate itself is not validated against
                    // any trust anchor or metadata, whereas a UAF server validates the attestation
                    // chain.
                    attested = verify(attestationKey(regAssertion.getAttestationBasicFull().getAttestationCert()), algorithm,
                            krd.encode(), regAssertion.getAttestationBasicFull().getSignature());
                } else {
                    attested = false;
                }
                if (!attested) {
                    throw new Rejected(UafStatusCode.UNACCEPTABLE_ATTESTATION, "attestation signature does not verify");
                }
                added.add(new Registrations.Registration(issued.account, issued.deviceId, krd.getAaid(), krd.getKeyId(),
                        publicKey, params.getFacetID(), krd.getSignCounter()));
            }
        }
        return added;
    }

    /**
     * Checks an authentication response (a UAF protocol message): known key of the user the
     * request was for, final challenge, signature. Updates the sign counters and returns the keys used.
     */
    List<Registrations.Registration> checkAuthentication(String protocolMessage, String expectedChallenge) throws Rejected {
        try {
            return readAuthentication(protocolMessage, expectedChallenge);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new Rejected(UafStatusCode.BAD_REQUEST, "authentication response cannot be read: " + e.getMessage());
        }
    }

    private List<Registrations.Registration> readAuthentication(String protocolMessage, String expectedChallenge) throws Rejected {
        List<Registrations.Registration> used = new ArrayList<>();
        for (AuthenticationResponse response : AuthenticationResponseList.fromJson(protocolMessage).getAuthenticationResponseList()) {
            Issued issued = answered("Auth", response.getDecodedFcParams(), expectedChallenge);
            byte[] finalChallenge = sha256(response.getFcParams());
            for (AuthenticatorSignAssertion assertion : response.getAuthSignAssertionList()) {
                checkScheme(assertion.getAssertionScheme());
                AuthAssertion authAssertion = new AuthAssertion(BaseEncoding.base64Url().decode(assertion.getAssertion()));
                SignedData signedData = authAssertion.getSignedData();
                String aaid = new String(signedData.getAaid().getValue(), StandardCharsets.UTF_8);
                String keyId = signedData.getEncodedKeyId();
                if (!issued.aaids.contains(aaid)) {
                    throw new Rejected(UafStatusCode.UNACCEPTABLE_AUTHENTICATOR, "AAID " + aaid + " is not in the policy");
                }
                Registrations.Registration registration = registrations.find(aaid, keyId);
                if (registration == null || (issued.keyIds != null && !issued.keyIds.contains(keyId))) {
                    throw new Rejected(UafStatusCode.UNKNOWN_KEYID, "key " + keyId + " is not registered for this user");
                }
                if (!Arrays.equals(finalChallenge, signedData.getFinalChallenge())) {
                    throw new Rejected(UafStatusCode.REQUEST_INVALID, "final challenge does not match");
                }
                short algorithm = signedData.getAssertionInfo().getSignatureAlgAndEncoding();
                if (!verify(registration.publicKey, algorithm, signedData.encode(), authAssertion.getSignature())) {
                    throw new Rejected(UafStatusCode.UNAUTHORIZED, "signature does not verify");
                }
                // The counter the assertion carries is stored as it is, with no check that it grew
                // since the key was last used. A UAF server compares it with the stored value to
                // notice a cloned authenticator.
                registration.signCounter = signedData.getSignCounter();
                used.add(registration);
            }
        }
        return used;
    }

    /** The pending request a response answers, taken out so it cannot be answered twice. */
    private Issued answered(String op, FinalChallengeParams params, String expectedChallenge) throws Rejected {
        String challenge = params.getServerChallenge();
        if (expectedChallenge != null && !expectedChallenge.equals(challenge)) {
            throw new Rejected(UafStatusCode.REQUEST_INVALID, "the response answers another request");
        }
        Issued issued = pending.remove(challenge);
        if (issued == null || !issued.op.equals(op)) {
            throw new Rejected(UafStatusCode.REQUEST_INVALID, "no " + op + " request was issued with this challenge");
        }
        if (System.currentTimeMillis() - issued.time > LIFETIME_MILLIS) {
            throw new Rejected(UafStatusCode.REQUEST_TIMEOUT, "the request has expired");
        }
        // With the empty appID the request carries, the client signs its own facet as the appID.
        String appId = APP_ID.isEmpty() ? params.getFacetID() : APP_ID;
        if (!appId.equals(params.getAppID())) {
            throw new Rejected(UafStatusCode.REQUEST_INVALID, "appID " + params.getAppID() + " does not match");
        }
        return issued;
    }

    private static void checkScheme(String scheme) throws Rejected {
        if (!AssertionSchemes.UAFV1_TLV.equals(scheme)) {
            throw new Rejected(UafStatusCode.UNACCEPTABLE_CONTENT, "assertion scheme " + scheme + " is not supported");
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A P-256 public key in X9.62 form: DER (SubjectPublicKeyInfo) or RAW (uncompressed point). */
    static PublicKey publicKey(short encoding, byte[] encoded) throws Rejected {
        try {
            KeyFactory factory = KeyFactory.getInstance("EC");
            if (encoding == PublicKeyFormat.ALG_KEY_ECC_X962_DER) {
                return factory.generatePublic(new X509EncodedKeySpec(encoded));
            }
            if (encoding == PublicKeyFormat.ALG_KEY_ECC_X962_RAW && encoded.length == 65 && encoded[0] == 0x04) {
                AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
                parameters.init(new ECGenParameterSpec("secp256r1"));
                ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(encoded, 1, 33)),
                        new BigInteger(1, Arrays.copyOfRange(encoded, 33, 65)));
                return factory.generatePublic(new ECPublicKeySpec(point, parameters.getParameterSpec(ECParameterSpec.class)));
            }
        } catch (GeneralSecurityException e) {
            throw new Rejected(UafStatusCode.UNACCEPTABLE_KEY, "public key cannot be read: " + e.getMessage());
        }
        throw new Rejected(UafStatusCode.UNACCEPTABLE_ALGORITHM, "public key format " + encoding + " is not supported");
    }

    private static PublicKey attestationKey(byte[] certificate) throws Rejected {
        try {
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey();
        } catch (GeneralSecurityException e) {
            throw new Rejected(UafStatusCode.UNACCEPTABLE_ATTESTATION, "attestation certificate cannot be read");
        }
    }

    /** ECDSA P-256 with SHA-256, the signature DER or RAW (r and s, 32 bytes each). */
    static boolean verify(PublicKey key, short algorithm, byte[] data, byte[] signature) throws Rejected {
        String name;
        if (algorithm == AuthenticationAlgorithm.ALG_SIGN_SECP256R1_ECDSA_SHA256_DER) {
            name = "SHA256withECDSA";
        } else if (algorithm == AuthenticationAlgorithm.ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW) {
            name = "SHA256withECDSAinP1363Format";
        } else {
            throw new Rejected(UafStatusCode.UNACCEPTABLE_ALGORITHM, "signature algorithm " + algorithm + " is not supported");
        }
        try {
            Signature verifier = Signature.getInstance(name);
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
