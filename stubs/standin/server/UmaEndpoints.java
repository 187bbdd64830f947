/*
 * Stand-in for the UMA server (a sign-in service): the {tenant}/{app}/uma/v2/... calls the UMA
 * operations make (uma/devkit/operation, serverbasedauth). Each .../req answer opens a context and
 * carries a fresh UAF request; each .../res answer checks the context and the UAF response, then
 * stores or removes the user's keys. For Samsung Pass the phone binds and signs with its own key:
 * the request asks no UAF step and the response carries the Pass token. Also the offline data
 * (offline key, seed, templates), the OTP seed and the one-time OTP numbers, and the shared-device
 * (SBA) templates.
 */
package standin.server;

import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;
import com.zennelor.nexsign.server.common.constants.CommonConstants;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.PublicKeyFormat;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;
import com.zennelor.nexsign.spec.uma.constants.OtpStatus;
import com.zennelor.nexsign.spec.uma.constants.PolicyConstants;
import com.zennelor.nexsign.spec.uma.constants.TokenConstants;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponseResult;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponseResult;
import com.zennelor.nexsign.spec.uma.message.UmaDiscoverRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaMessage;
import com.zennelor.nexsign.spec.uma.message.UmaOtpIssueResponse;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponseResult;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtOffAuth;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtOtp;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtSba;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtensionMessage;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;
import com.zennelor.nexsign.util.GsonHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class UmaEndpoints {

    // Status codes of uma/sdk/common/UmaStatusCode; a refused UAF response gives 210000 + its UAF status.
    static final int SUCCESS = 102200;
    static final int INVALID_PARAMETER_FIELD = 101001;
    static final int INVALID_PARAMETER_FIELD_MANDATORY = 101002;
    static final int INVALID_PARAMETER_FIELD_SIZE = 101004;
    static final int UMA_INVALID_CONTEXT_ID = 151006;
    static final int UMA_INVALID_CONTEXT_ID_EXPIRED = 151007;
    static final int UMA_INVALID_ASSERTION_TYPE = 151008;
    static final int UMA_NOT_FOUND_REGISTERED_AUTHENTICATOR = 151009;
    static final int UMA_UAF_STATUS_BASE = 210000;
    static final int UMA_NOT_FOUND = 211404;
    static final int INTERNAL_SERVER_ERROR = 191001;

    /** The policies of Samsung Pass (SAMSUNGPASS_FINGER, SAMSUNGPASS_IRIS). */
    private static final String PASS_POLICY = "SAMSUNGPASS_";

    /** User verifications whose templates the offline authenticators can use (offline-passcode, ...). */
    private static final List<Integer> OFFLINE_VERIFICATIONS = Arrays.asList(UserVerification.USER_VERIFY_PASSCODE,
            UserVerification.USER_VERIFY_FINGERPRINT, UserVerification.USER_VERIFY_FACEPRINT,
            UserVerification.USER_VERIFY_VOICEPRINT, PolicyConstants.FACE_VOICE_VERIFICATION);

    /** The kind of shared device the server serves (the usrDvcType the client puts in its sba extension). */
    private static final String SBA_DEVICE_TYPE = "SBA_ANDROID";

    /** How long a shared-device template handed to a device stays in its cache. */
    private static final long TEMPLATE_CACHE_MILLIS = 10 * 60 * 1000L;

    /** An answer the server refuses, with the UMA status code saying why. */
    static final class UmaError extends RuntimeException {
        final int code;

        UmaError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An operation between its .../req and its .../res. */
    private static final class Context {
        final String id = UUID.randomUUID().toString();
        final long time = System.currentTimeMillis();
        String kind;
        String account;
        String deviceId;
        String policy;
        String challenge;
        boolean offlineAuthentication;
        boolean offlineOtp;
        String otpId;
        UmaExtSba sba;
    }

    /** The offline key and seed of an account on a device. */
    private static final class OfflineDevice {
        PublicKey key;
        String seed;
    }

    private static final class Otp {
        String account;
        OtpStatus status;
        String number;
    }

    private final Registrations registrations;
    private final UafRequests uaf;
    private final Map<String, Context> contexts = new HashMap<>();
    private final Map<String, OfflineDevice> offlineDevices = new HashMap<>();
    private final Map<String, String> otpSeeds = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, UmaExtSba> templates = new LinkedHashMap<>();

    UmaEndpoints(Registrations registrations, UafRequests uaf) {
        this.registrations = registrations;
        this.uaf = uaf;
    }

    /** One call: rest is the path after "uma/v2/", tenant and app the two segments before "uma". */
    StandInServer.Reply handle(String tenant, String app, String rest, Map<String, String> query, String body) {
        try {
            switch (rest) {
                case "reg/req":
                    return ok(registrationRequest(tenant, app, body));
                case "reg/res":
                    return ok(registrationResponse(tenant, app, body));
                case "auth/req":
                    return ok(authenticationRequest(tenant, app, "auth", body));
                case "auth/res":
                    return ok(authenticationResponse(tenant, app, "auth", body));
                case "confirm/req":
                    return ok(authenticationRequest(tenant, app, "confirm", body));
                case "confirm/res":
                    return ok(authenticationResponse(tenant, app, "confirm", body));
                case "dereg/req":
                    return ok(deregistrationRequest(tenant, app, body));
                case "dereg/res":
                    return ok(deregistrationResponse(tenant, app, body));
                case "otp/issue":
                    return ok(otpIssue(tenant, app, body));
                case "sba/authenticators":
                    return ok(authenticators(tenant, app, query.get("deviceId"), query.get("deviceId"), body));
                default:
                    break;
            }
            String[] segments = rest.split("/");
            if (segments.length == 3 && segments[0].equals("users") && segments[2].equals("authenticators")) {
                return ok(authenticators(tenant, app, segments[1], query.get("deviceId"), body));
            }
            if (segments.length == 3 && segments[0].equals("sba") && segments[1].equals("templates")) {
                return ok(sharedTemplates(tenant, app, segments[2], query.get("userDeviceType")));
            }
            return error(404, UMA_NOT_FOUND, "no such call: " + rest);
        } catch (UmaError e) {
            return error(400, e.code, e.getMessage());
        } catch (UafRequests.Rejected e) {
            return error(400, UMA_UAF_STATUS_BASE + e.status, e.getMessage());
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
            // The spec's fromJson gives null for an empty body, and its validate() then throws.
            return error(400, INVALID_PARAMETER_FIELD, String.valueOf(e.getMessage()));
        }
    }

    private static StandInServer.Reply ok(String json) {
        return new StandInServer.Reply(200, json);
    }

    /** The error body the client reads on a non-2xx answer (devkit exception/ExceptionVO). */
    private static StandInServer.Reply error(int httpStatus, int umaStatusCode, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("umaStatusCode", umaStatusCode);
        body.put("errorMessage", message);
        return new StandInServer.Reply(httpStatus, GsonHelper.getGson().toJson(body));
    }

    private static String account(String tenant, String app, String username) {
        if (username == null || username.isEmpty()) {
            throw new UmaError(INVALID_PARAMETER_FIELD_MANDATORY, "username is missing");
        }
        return tenant + "/" + app + "/" + username;
    }

    private static String device(Context context) {
        return context.account + "\n" + context.deviceId;
    }

    /** The one target authenticator (policy name) of a request. */
    private static String policy(List<String> targetAuthenticators) {
        if (targetAuthenticators == null || targetAuthenticators.size() != 1) {
            throw new UmaError(INVALID_PARAMETER_FIELD_SIZE, "exactly one target authenticator is expected");
        }
        String policy = targetAuthenticators.get(0);
        if (UafRequests.aaidsOf(policy) == null) {
            throw new UmaError(INVALID_PARAMETER_FIELD, "unknown policy " + policy);
        }
        return policy;
    }

    private Context open(String kind, String account, String deviceId, String policy, String challenge) {
        Context context = new Context();
        context.kind = kind;
        context.account = account;
        context.deviceId = deviceId;
        context.policy = policy;
        context.challenge = challenge;
        contexts.put(context.id, context);
        return context;
    }

    /** The context a .../res answers; it is used up, so a second answer finds none. */
    private Context take(String contextId, String kind, String account) {
        Context context = contextId == null ? null : contexts.remove(contextId);
        if (context == null || !context.kind.equals(kind) || !context.account.equals(account)) {
            throw new UmaError(UMA_INVALID_CONTEXT_ID, "unknown context " + contextId);
        }
        if (System.currentTimeMillis() - context.time > UafRequests.LIFETIME_MILLIS) {
            throw new UmaError(UMA_INVALID_CONTEXT_ID_EXPIRED, "context " + contextId + " has expired");
        }
        return context;
    }

    /** A UAF protocol message in the form the client hands to UafClient: UafMessage JSON. */
    private static List<Request> uafRequests(String protocolMessage) {
        String value = UafMessage.newBuilder(protocolMessage).build().toJson();
        return Collections.singletonList(new Request(AssertionType.UAF.name(), value));
    }

    private static String protocolMessage(Assertion assertion) {
        if (assertion == null || assertion.getType() != AssertionType.UAF) {
            throw new UmaError(UMA_INVALID_ASSERTION_TYPE, "a UAF assertion is expected");
        }
        return UafMessage.fromJson(assertion.getValue()).getUafProtocolMessage();
    }

    private static List<Assertion> assertions(List<Assertion> assertions) {
        if (assertions == null || assertions.isEmpty()) {
            throw new UmaError(INVALID_PARAMETER_FIELD_MANDATORY, "assertions are missing");
        }
        return assertions;
    }

    private Map<String, String> idToken() {
        Map<String, String> ssoToken = new HashMap<>();
        ssoToken.put(TokenConstants.SSO_TOKEN_ID_TOKEN, uaf.randomText(32));
        return ssoToken;
    }

    private static boolean offlineCapable(String aaid) {
        return OFFLINE_VERIFICATIONS.contains(UafRequests.userVerificationOf(aaid));
    }

    /** The offline key a user's device registered, or null. */
    PublicKey offlineKey(String tenant, String app, String username, String deviceId) {
        OfflineDevice offline = offlineDevices.get(account(tenant, app, username) + "\n" + deviceId);
        return offline == null ? null : offline.key;
    }

    // ---- registration

    private String registrationRequest(String tenant, String app, String body) {
        UmaRegistrationRequestGet request = UmaMessage.fromJson(body, UmaRegistrationRequestGet.class);
        String policy = policy(request.getTargetAuthenticators());
        List<String> aaids = UafRequests.aaidsOf(policy);
        String account = account(tenant, app, request.getUsername());
        if (policy.startsWith(PASS_POLICY)) {
            // Samsung Pass binds on the phone: the answer opens the context and asks no UAF step.
            Context context = open("reg", account, request.getDeviceId(), policy, null);
            return new UmaRegistrationRequestReturn(context.id, SUCCESS, new String[][]{{policy}}, app).toJson();
        }
        UafRequests.Issued issued = uaf.registration(account, request.getDeviceId(), request.getUsername(), aaids);
        Context context = open("reg", account, request.getDeviceId(), policy, issued.challenge);

        Map<String, String> extension = new HashMap<>();
        if (aaids.stream().anyMatch(UmaEndpoints::offlineCapable)) {
            context.offlineAuthentication = true;
            UmaExtOffAuth offAuth = new UmaExtOffAuth();
            offAuth.setOfflineAuthenticationEnabled(CommonConstants.JSON_VALUE_TRUE);
            offAuth.setOfflineAuthenticationKeyRegistered(String.valueOf(offlineDevices.containsKey(device(context))));
            extension.put("offAuth", offAuth.toJson());
        }
        if ("otp".equals(policy)) {
            context.offlineOtp = true;
            UmaExtOtp otp = new UmaExtOtp();
            otp.setOfflineOtpEnabled(true);
            extension.put("otp", otp.toJson());
        }

        UmaRegistrationRequestReturn reply = new UmaRegistrationRequestReturn(context.id, SUCCESS, new String[][]{{policy}}, app);
        reply.setRequests(uafRequests(issued.message));
        if (!extension.isEmpty()) {
            reply.setExtension(extension);
        }
        return reply.toJson();
    }

    private String registrationResponse(String tenant, String app, String body) throws UafRequests.Rejected {
        UmaRegistrationResponsePost response = UmaMessage.fromJson(body, UmaRegistrationResponsePost.class);
        Context context = take(response.getContextId(), "reg", account(tenant, app, response.getUsername()));
        List<Registrations.Registration> added = new ArrayList<>();
        if (context.policy.startsWith(PASS_POLICY)) {
            added.add(passBinding(context, response));
        } else {
            for (Assertion assertion : assertions(response.getAssertions())) {
                added.addAll(uaf.checkRegistration(protocolMessage(assertion), context.challenge));
            }
        }

        Map<String, String> in = response.getExtension() == null ? new HashMap<>() : response.getExtension();
        Map<String, String> out = new HashMap<>();
        if (context.offlineAuthentication) {
            offlineRegistration(context, in, added, out);
        }
        if (context.offlineOtp && in.get("otp") != null) {
            otpRegistration(context, in.get("otp"), out);
        }

        // A new registration of the policy takes the place of the user's earlier keys for it on this device.
        registrations.remove(registrations.find(context.account, context.deviceId, UafRequests.aaidsOf(context.policy)));
        for (Registrations.Registration registration : added) {
            registrations.add(registration);
        }

        UmaRegistrationResponseResult result = new UmaRegistrationResponseResult(context.id, SUCCESS);
        result.setSsoToken(idToken());
        if (!out.isEmpty()) {
            result.setExtension(out);
        }
        return result.toJson();
    }

    /**
     * A Samsung Pass binding: the device root certifies the account key and signs it with the
     * token's text ("bind", appId, version, account, ...), and the account key signs the token.
     */
    private static Registrations.Registration passBinding(Context context, UmaRegistrationResponsePost response)
            throws UafRequests.Rejected {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate root = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(BaseEncoding.base64Url().decode(response.getDeviceCertificate())));
            X509Certificate accountCertificate = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(BaseEncoding.base64Url().decode(response.getCertificate())));
            accountCertificate.verify(root.getPublicKey());
            PublicKey accountKey = accountCertificate.getPublicKey();
            byte[] payload = passPayload(accountKey, response.getAuthToken(), "bind", response.getAppId(), response.getUsername());
            if (payload != null && UafRequests.verify(root.getPublicKey(), AuthenticationAlgorithm.ALG_SIGN_SECP256R1_ECDSA_SHA256_DER,
                    Bytes.concat(accountKey.getEncoded(), payload), BaseEncoding.base64Url().decode(response.getAssertion()))) {
                return new Registrations.Registration(context.account, context.deviceId, UafRequests.aaidsOf(context.policy).get(0),
                        MessageDigest.getInstance("SHA-256").digest(accountKey.getEncoded()), accountKey, response.getAppId(), 0);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // an unreadable certificate or token
        }
        throw new UafRequests.Rejected(UafStatusCode.UNACCEPTABLE_ATTESTATION, "the Samsung Pass binding does not verify");
    }

    /**
     * The payload of a Samsung Pass token (base64url payload "." signature) if the key signed it and
     * it names the operation, the app and the account ("operation\nappId\nversion\naccount\n..."); else null.
     */
    private static byte[] passPayload(PublicKey key, String token, String operation, String appId, String username)
            throws UafRequests.Rejected {
        String[] parts = token.split("\\.");
        byte[] payload = BaseEncoding.base64Url().decode(parts[0]);
        String[] fields = new String(payload, StandardCharsets.UTF_8).split("\n");
        boolean signed = operation.equals(fields[0]) && fields[1].equals(appId) && fields[3].equals(username)
                && UafRequests.verify(key, AuthenticationAlgorithm.ALG_SIGN_SECP256R1_ECDSA_SHA256_DER, payload,
                        BaseEncoding.base64Url().decode(parts[1]));
        return signed ? payload : null;
    }

    /** The Samsung Pass token of an authentication or deregistration, checked with the account key bound at registration. */
    private void passToken(Context context, String operation, String token, String appId, String username)
            throws UafRequests.Rejected {
        for (Registrations.Registration r : registrations.find(context.account, context.deviceId, UafRequests.aaidsOf(context.policy))) {
            try {
                if (r.facetId.equals(appId) && passPayload(r.publicKey, token, operation, appId, username) != null) {
                    return;
                }
            } catch (RuntimeException e) {
                // an unreadable token
            }
        }
        throw new UafRequests.Rejected(UafStatusCode.UNAUTHORIZED, "the Samsung Pass token does not verify");
    }

    /**
     * Takes the offline key the client made (offAuth, or the same fields flat): its regAssertion
     * is the contextId signed with it. Answers the seed and the offline templates of the new keys.
     */
    private void offlineRegistration(Context context, Map<String, String> in, List<Registrations.Registration> added,
                                     Map<String, String> out) throws UafRequests.Rejected {
        UmaExtOffAuth sent = in.get("offAuth") != null ? UmaExtensionMessage.fromJson(in.get("offAuth"), UmaExtOffAuth.class) : null;
        String publicKey = sent != null ? sent.getOfflinePubKey() : in.get("offlinePubKey");
        String keyAlg = sent != null ? sent.getKeyAlg() : in.get("keyAlg");
        String regAssertion = sent != null ? sent.getRegAssertion() : in.get("regAssertion");
        OfflineDevice offline = offlineDevices.get(device(context));
        if (publicKey != null) {
            short keyFormat;
            short algorithm;
            if (CommonConstants.OFFLINE_AUTHENTICATION_KEY_ALGORITHM_ECDSA_SHA256_DER.equals(keyAlg)) {
                keyFormat = PublicKeyFormat.ALG_KEY_ECC_X962_DER;
                algorithm = AuthenticationAlgorithm.ALG_SIGN_SECP256R1_ECDSA_SHA256_DER;
            } else if (CommonConstants.OFFLINE_AUTHENTICATION_KEY_ALGORITHM_ECDSA_SHA256_RAW.equals(keyAlg)) {
                keyFormat = PublicKeyFormat.ALG_KEY_ECC_X962_RAW;
                algorithm = AuthenticationAlgorithm.ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW;
            } else {
                throw new UafRequests.Rejected(UafStatusCode.UNACCEPTABLE_ALGORITHM, "offline key algorithm " + keyAlg + " is not supported");
            }
            PublicKey key = UafRequests.publicKey(keyFormat, BaseEncoding.base64Url().decode(publicKey));
            if (regAssertion == null || !UafRequests.verify(key, algorithm, context.id.getBytes(StandardCharsets.UTF_8),
                    BaseEncoding.base64Url().decode(regAssertion))) {
                throw new UafRequests.Rejected(UafStatusCode.UNACCEPTABLE_ATTESTATION, "offline key assertion does not verify");
            }
            if (offline == null) {
                offline = new OfflineDevice();
                offline.seed = uaf.randomText(32);
                offlineDevices.put(device(context), offline);
            }
            offline.key = key;
        }
        if (offline == null) {
            return;
        }
        UmaExtOffAuth reply = new UmaExtOffAuth();
        reply.setOfflineSeed(offline.seed);
        reply.setUafRegInfo(offlineTemplates(added));
        out.put("offAuth", reply.toJson());
    }

    /** The offline templates of keys (OfflineTemplateInfo JSON array). */
    private static String offlineTemplates(List<Registrations.Registration> keys) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Registrations.Registration r : keys) {
            if (offlineCapable(r.aaid)) {
                Map<String, String> template = new LinkedHashMap<>();
                template.put("uafAppId", r.facetId);
                // As the authenticator keeps it in its template records: base64url with padding.
                template.put("uafKeyId", BaseEncoding.base64Url().encode(r.keyId));
                template.put("uafUsrVrfCd", String.valueOf(UafRequests.userVerificationOf(r.aaid)));
                template.put("uafAaid", r.aaid);
                list.add(template);
            }
        }
        return GsonHelper.getGson().toJson(list);
    }

    /** The client proves the OTP registration with the contextId; the answer is the seed for offline OTPs. */
    private void otpRegistration(Context context, String json, Map<String, String> out) {
        UmaExtOtp sent = UmaExtensionMessage.fromJson(json, UmaExtOtp.class);
        String expected = BaseEncoding.base64Url().encode(context.id.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(sent.getOtpRegAssertion())) {
            throw new UmaError(UMA_UAF_STATUS_BASE + UafStatusCode.UNACCEPTABLE_CONTENT, "otpRegAssertion does not match the context");
        }
        String seed = uaf.randomText(20);
        otpSeeds.put(device(context), seed);
        UmaExtOtp reply = new UmaExtOtp();
        reply.setOfflineOtpEnabled(true);
        reply.setOtpSeed(seed);
        reply.setOtpFormat(CommonConstants.OTP_FORMAT_NUMERIC);
        reply.setOtpDigits(Integer.parseInt(CommonConstants.OTP_DEFAULT_DIGITS));
        reply.setOtpTimeout(Integer.parseInt(CommonConstants.OTP_DEFAULT_TIMEOUT));
        out.put("otp", reply.toJson());
    }

    // ---- authentication and confirmation

    private String authenticationRequest(String tenant, String app, String kind, String body) {
        UmaAuthenticationRequestGet request = UmaMessage.fromJson(body, UmaAuthenticationRequestGet.class);
        String policy = policy(request.getTargetAuthenticators());
        String account = account(tenant, app, request.getUsername());
        List<Registrations.Registration> registered = registrations.find(account, request.getDeviceId(), UafRequests.aaidsOf(policy));
        if (registered.isEmpty()) {
            throw new UmaError(UMA_NOT_FOUND_REGISTERED_AUTHENTICATOR, "no " + policy + " authenticator is registered for this user");
        }
        String otpId = "confirm".equals(kind) ? request.getOtpId() : null;
        if (otpId != null) {
            Otp otp = otps.get(otpId);
            if (otp == null || !otp.account.equals(account) || otp.status != OtpStatus.READY) {
                throw new UmaError(INVALID_PARAMETER_FIELD, "otpId " + otpId + " was not issued for this user");
            }
        }
        UmaExtSba sba = "confirm".equals(kind) ? sbaExtension(request.getExtension()) : null;
        Map<String, String> extension = sba != null ? sbaRequest(tenant, app, sba) : null;

        // Samsung Pass signs on the phone: the answer opens the context and asks no UAF step.
        boolean pass = policy.startsWith(PASS_POLICY);
        UafRequests.Issued issued = pass ? null : uaf.authentication(account, request.getDeviceId(), UafRequests.aaidsOf(policy),
                registered, request.getTcType(), request.getTxData());
        Context context = open(kind, account, request.getDeviceId(), policy, pass ? null : issued.challenge);
        context.otpId = otpId;
        context.sba = sba;

        Actions actions = "auth".equals(kind) ? Actions.AUTHENTICATION : Actions.CONFIRMATION;
        UmaAuthenticationRequestReturn reply = new UmaAuthenticationRequestReturn(actions, context.id, SUCCESS, new String[][]{{policy}}, app);
        reply.setRequests(pass ? Collections.emptyList() : uafRequests(issued.message));
        reply.setExtension(extension);
        return reply.toJson();
    }

    private String authenticationResponse(String tenant, String app, String kind, String body) throws UafRequests.Rejected {
        UmaAuthenticationResponsePost response = UmaMessage.fromJson(body, UmaAuthenticationResponsePost.class);
        Actions actions = "auth".equals(kind) ? Actions.AUTHENTICATION : Actions.CONFIRMATION;
        if (response.getActions() != actions) {
            throw new UmaError(INVALID_PARAMETER_FIELD, "actions " + response.getActions() + " do not belong to " + kind);
        }
        Context context = take(response.getContextId(), kind, account(tenant, app, response.getUsername()));
        if (context.policy.startsWith(PASS_POLICY)) {
            passToken(context, "authenticate", response.getAuthToken(), response.getAppId(), response.getUsername());
        } else {
            for (Assertion assertion : assertions(response.getAssertions())) {
                uaf.checkAuthentication(protocolMessage(assertion), context.challenge);
            }
        }
        if (context.sba != null) {
            sbaResponse(tenant, app, context.sba, response.getExtension());
        }
        UmaAuthenticationResponseResult result = new UmaAuthenticationResponseResult(actions, context.id, SUCCESS, idToken());
        if (context.otpId != null) {
            // The OTP the user reads out to the relying party, now active for its otpId.
            Otp otp = otps.get(context.otpId);
            otp.number = uaf.randomDigits(Integer.parseInt(CommonConstants.OTP_DEFAULT_DIGITS));
            otp.status = OtpStatus.ACTIVE;
            result.setOtp(otp.number);
        }
        return result.toJson();
    }

    /** An otpId a later confirmation (op 21) turns into an OTP; the body names the user as the client's getOtp sends it. */
    private String otpIssue(String tenant, String app, String body) {
        UmaAuthenticationRequestGet request = UmaMessage.fromJson(body, UmaAuthenticationRequestGet.class);
        Otp otp = new Otp();
        otp.account = account(tenant, app, request.getUsername());
        otp.status = OtpStatus.READY;
        String otpId = UUID.randomUUID().toString();
        otps.put(otpId, otp);
        UmaOtpIssueResponse response = new UmaOtpIssueResponse();
        response.setUmaStatusCode(String.valueOf(SUCCESS));
        response.setOtpId(otpId);
        return GsonHelper.getGson().toJson(response);
    }

    // ---- deregistration

    private String deregistrationRequest(String tenant, String app, String body) {
        UmaDeregistrationRequestGet request = UmaMessage.fromJson(body, UmaDeregistrationRequestGet.class);
        String policy = policy(request.getTargetAuthenticators());
        String account = account(tenant, app, request.getUsername());
        List<Registrations.Registration> registered = registrations.find(account, request.getDeviceId(), UafRequests.aaidsOf(policy));
        if (registered.isEmpty()) {
            throw new UmaError(UMA_NOT_FOUND_REGISTERED_AUTHENTICATOR, "no " + policy + " authenticator is registered for this user");
        }
        // The user authenticates with the keys before they are removed; with Samsung Pass on the phone, no UAF step.
        boolean pass = policy.startsWith(PASS_POLICY);
        UafRequests.Issued issued = pass ? null : uaf.authentication(account, request.getDeviceId(), UafRequests.aaidsOf(policy),
                registered, null, null);
        Context context = open("dereg", account, request.getDeviceId(), policy, pass ? null : issued.challenge);
        UmaDeregistrationRequestReturn reply = new UmaDeregistrationRequestReturn(context.id, SUCCESS, app, false);
        reply.setNestedRequests(pass ? Collections.emptyList() : uafRequests(issued.message));
        return reply.toJson();
    }

    private String deregistrationResponse(String tenant, String app, String body) throws UafRequests.Rejected {
        UmaDeregistrationResponsePost response = UmaMessage.fromJson(body, UmaDeregistrationResponsePost.class);
        Context context = take(response.getContextId(), "dereg", account(tenant, app, response.getUsername()));
        boolean pass = context.policy.startsWith(PASS_POLICY);
        if (pass) {
            passToken(context, "unbind", response.getAuthToken(), response.getAppId(), response.getUsername());
        } else {
            uaf.checkAuthentication(protocolMessage(response.getAssertion()), context.challenge);
        }

        List<Registrations.Registration> removed = registrations.find(context.account, context.deviceId, UafRequests.aaidsOf(context.policy));
        registrations.remove(removed);

        Map<String, String> extension = new HashMap<>();
        if (removed.stream().anyMatch(r -> offlineCapable(r.aaid))) {
            extension.put("uafRegInfo", offlineTemplates(removed));
            boolean offlineKeysLeft = registrations.find(context.account, context.deviceId, null).stream()
                    .anyMatch(r -> offlineCapable(r.aaid));
            if (!offlineKeysLeft && offlineDevices.remove(device(context)) != null) {
                extension.put("deleteOfflineKey", CommonConstants.JSON_VALUE_TRUE);
            }
        }
        if ("otp".equals(context.policy) && otpSeeds.remove(device(context)) != null) {
            Map<String, Object> otp = new HashMap<>();
            otp.put("deleteOtpSeed", true);
            extension.put("otp", GsonHelper.getGson().toJson(otp));
        }

        UmaDeregistrationResponseResult result = new UmaDeregistrationResponseResult(context.id, SUCCESS);
        result.setNestedRequests(pass ? Collections.emptyList() : uafRequests(uaf.deregistration(removed)));
        if (!extension.isEmpty()) {
            result.setExtension(extension);
        }
        return result.toJson();
    }

    // ---- authenticators

    /** Which of the authenticators the device found the user has registered there. */
    private String authenticators(String tenant, String app, String user, String deviceId, String body) {
        UmaDiscoverRequestGet request = UmaDiscoverRequestGet.fromJson(body);
        String account = account(tenant, app, user);
        List<UmaAuthenticatorData> authenticators = new ArrayList<>();
        for (UmaAuthenticatorData found : request.getUmaAuthenticatorDatas()) {
            UmaAuthenticatorData data = new UmaAuthenticatorData(found.getAaid(), found.getUserVerification());
            data.setPolicyName(UafRequests.policyOf(found.getAaid()));
            data.setRegistered(!registrations.find(account, deviceId, Collections.singletonList(found.getAaid())).isEmpty());
            authenticators.add(data);
        }
        return new UmaAuthenticatorsRequestReturn(UUID.randomUUID().toString(), SUCCESS, authenticators).toJson();
    }

    // ---- shared device (server-based authentication)

    private static String templateKey(String tenant, String app, String user, String bioType) {
        return tenant + "/" + app + "/" + user + "/" + bioType;
    }

    private static int sbaVerification(String bioType) {
        switch (String.valueOf(bioType)) {
            case "sba-face":
                return UserVerification.USER_VERIFY_FACEPRINT;
            case "sba-voice":
                return UserVerification.USER_VERIFY_VOICEPRINT;
            case "sba-face-voice":
                return PolicyConstants.FACE_VOICE_VERIFICATION;
            default:
                return 0;
        }
    }

    /** The shared-device templates a user has on the server, one entry per biometrics type. */
    private String sharedTemplates(String tenant, String app, String user, String userDeviceType) {
        if (!SBA_DEVICE_TYPE.equals(userDeviceType)) {
            throw new UmaError(INVALID_PARAMETER_FIELD, "unknown userDeviceType " + userDeviceType);
        }
        List<UmaAuthenticatorData> authenticators = new ArrayList<>();
        String prefix = templateKey(tenant, app, user, "");
        for (Map.Entry<String, UmaExtSba> entry : templates.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                String bioType = entry.getValue().getBioType();
                UmaAuthenticatorData data = new UmaAuthenticatorData(null, sbaVerification(bioType));
                data.setPolicyName(bioType);
                data.setRegistered(true);
                authenticators.add(data);
            }
        }
        return new UmaAuthenticatorsRequestReturn(UUID.randomUUID().toString(), SUCCESS, authenticators).toJson();
    }

    private static UmaExtSba sbaExtension(Map<String, String> extension) {
        String json = extension == null ? null : extension.get("sba");
        return json == null ? null : UmaExtensionMessage.fromJson(json, UmaExtSba.class);
    }

    /** For a user authentication or deregistration the device gets the user's template to verify against. */
    private Map<String, String> sbaRequest(String tenant, String app, UmaExtSba sba) {
        String operation = sba.getUsrOpType();
        if (!"SBA_OP_USER_AUTH".equals(operation) && !"SBA_OP_USER_DEREG".equals(operation)) {
            return null;
        }
        UmaExtSba stored = templates.get(templateKey(tenant, app, sba.getUsrId(), sba.getBioType()));
        if (stored == null) {
            throw new UmaError(UMA_NOT_FOUND_REGISTERED_AUTHENTICATOR, "no " + sba.getBioType() + " template for " + sba.getUsrId());
        }
        UmaExtSba reply = new UmaExtSba();
        reply.setUsrId(sba.getUsrId());
        reply.setBioType(sba.getBioType());
        reply.setUsrOpType(operation);
        reply.setTemplate(stored.getTemplate());
        reply.setTemplateHash(stored.getTemplateHash());
        reply.setExpTime(String.valueOf(System.currentTimeMillis() + TEMPLATE_CACHE_MILLIS));
        Map<String, String> extension = new HashMap<>();
        extension.put("sba", reply.toJson());
        return extension;
    }

    /** Stores the template of a user registration; checks the template hash of an authentication or deregistration. */
    private void sbaResponse(String tenant, String app, UmaExtSba requested, Map<String, String> extension) {
        UmaExtSba sent = sbaExtension(extension);
        if (sent == null) {
            throw new UmaError(INVALID_PARAMETER_FIELD_MANDATORY, "the sba extension is missing");
        }
        if (!SBA_DEVICE_TYPE.equals(sent.getUsrDvcType())) {
            throw new UmaError(INVALID_PARAMETER_FIELD, "unknown usrDvcType " + sent.getUsrDvcType());
        }
        String key = templateKey(tenant, app, requested.getUsrId(), requested.getBioType());
        if ("SBA_OP_USER_REG".equals(requested.getUsrOpType())) {
            if (sent.getTemplate() == null || !templateHash(sent.getTemplate()).equals(sent.getTemplateHash())) {
                throw new UmaError(UMA_UAF_STATUS_BASE + UafStatusCode.UNACCEPTABLE_CONTENT, "template hash does not match the template");
            }
            templates.put(key, sent);
        } else if ("SBA_OP_USER_AUTH".equals(requested.getUsrOpType()) || "SBA_OP_USER_DEREG".equals(requested.getUsrOpType())) {
            UmaExtSba stored = templates.get(key);
            if (stored == null || !stored.getTemplateHash().equals(sent.getTemplateHash())) {
                throw new UmaError(UMA_UAF_STATUS_BASE + UafStatusCode.UNAUTHORIZED, "the template used is not the user's");
            }
            if ("SBA_OP_USER_DEREG".equals(requested.getUsrOpType())) {
                templates.remove(key);
            }
        }
    }

    /** As the client makes it: base64url of SHA-256 over the base64url text of the compressed template. */
    private static String templateHash(String template) {
        try {
            return BaseEncoding.base64Url().encode(MessageDigest.getInstance("SHA-256").digest(template.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
