// Stand-in for the Samsung Pass SDK's PassService (com.samsung.android.authfw.pass.sdk), which no
// registry here serves. It plays Samsung Pass on the phone that PassDevice describes: binding an app
// account makes an EC P-256 account key certified by the device root key, and each bind,
// authenticate or unbind returns a service token signed with the account key. Results come on the
// main looper.
package com.samsung.android.authfw.pass.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PassService {
    static final int RESULT_OK = 0;
    static final int RESULT_NO_BIOMETRICS = 33;
    static final int RESULT_BIND_NOT_FOUND = 48;
    static final int RESULT_NOT_SUPPORTED_AUTHENTICATOR = 49;
    static final int RESULT_VERIFY_FAILED = 66;
    static final int RESULT_NOT_SUPPORTED_OPERATION = 70;

    static PassService instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, KeyPair> accountKeys = new HashMap<>();
    private KeyPair deviceRootKey;
    private byte[] deviceRootCert;
    private boolean initialized;
    private AuthenticateArgs preparedBind;
    private AuthenticateArgs preparedUnbind;
    private AuthenticateArgs preparedAuthenticate;

    public static synchronized PassService getInstance(Context context) {
        if (instance == null) {
            instance = new PassService();
        }
        return instance;
    }

    /**
     * Opens the store page of Samsung Pass; the user installs the update.
     */
    public static void updateSamsungPass(Context context) {
        PassDevice.outdated = false;
    }

    public void initialize() throws PassUnsupportedException {
        if (!PassDevice.installed) {
            throw new PassUnsupportedException("Samsung Pass is not installed",
                    PassUnsupportedException.DEVICE_NOT_SUPPORTED);
        }
        if (PassDevice.outdated) {
            throw new PassUnsupportedException("Samsung Pass needs an update",
                    PassUnsupportedException.VERSION_NOT_SUPPORTED);
        }
        initialized = true;
    }

    public int getState() {
        checkInitialized();
        return PassDevice.state;
    }

    public int getVersion() {
        return PassDevice.version;
    }

    /** False until initialize succeeded: without Samsung Pass nothing is supported. */
    public boolean isSupportedAuthenticator(String authType) {
        return initialized && PassDevice.supported.contains(authType);
    }

    public boolean isEnabledAuthenticator(String authType) {
        return initialized && PassDevice.enabled.contains(authType);
    }

    /**
     * Opens Samsung Pass's registration of the authenticator; the user registers it.
     */
    public void registerAuthenticator(String authType) {
        checkInitialized();
        if (PassDevice.supported.contains(authType)) {
            PassDevice.enabled.add(authType);
        }
    }

    public void prepareForBind(AuthenticateArgs args, PrepareForBindListener listener) {
        final int resultCode = checkAuthenticator(args.getAuthType());
        preparedBind = resultCode == RESULT_OK ? args : null;
        final PrepareForBindListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onFinished(resultCode);
            }
        });
    }

    public void prepareForUnbind(AuthenticateArgs args, PrepareForUnbindListener listener) {
        final int resultCode = checkAuthenticator(args.getAuthType());
        preparedUnbind = resultCode == RESULT_OK ? args : null;
        final PrepareForUnbindListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onFinished(resultCode);
            }
        });
    }

    public void prepareForAuthenticate(AuthenticateArgs args, PrepareForAuthenticateListener listener) {
        final int resultCode = checkAuthenticator(args.getAuthType());
        preparedAuthenticate = resultCode == RESULT_OK ? args : null;
        final PrepareForAuthenticateListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onFinished(resultCode);
            }
        });
    }

    /** Binds what prepareForBind named, after the app's own scan matched. */
    public void bind(BindListener listener, byte[] irisToken) {
        AuthenticateArgs args = preparedBind;
        preparedBind = null;
        deliver(listener, args == null ? null : args.getAuthType(), args, irisToken, "bind");
    }

    /** Authenticates what prepareForAuthenticate named, after the app's own scan matched. */
    public void authenticate(String authType, AuthenticateListener listener, byte[] irisToken) {
        AuthenticateArgs args = preparedAuthenticate;
        preparedAuthenticate = null;
        deliver(listener, authType, args, irisToken, "authenticate");
    }

    /** Unbinds what prepareForUnbind named, after the app's own scan matched. */
    public void unbind(UnbindListener listener, byte[] irisToken) {
        AuthenticateArgs args = preparedUnbind;
        preparedUnbind = null;
        deliver(listener, args == null ? null : args.getAuthType(), args, irisToken, "unbind");
    }

    /** Binds with Samsung Pass's own prompt: the service scans itself. */
    public void bind(AuthenticateArgs args, BindListener listener) {
        scanAndFinish(listener, args, "bind");
    }

    public void authenticate(AuthenticateArgs args, AuthenticateListener listener) {
        scanAndFinish(listener, args, "authenticate");
    }

    public void unbind(AuthenticateArgs args, UnbindListener listener) {
        scanAndFinish(listener, args, "unbind");
    }

    private void deliver(Object listener, String authType, AuthenticateArgs args, byte[] irisToken,
            String operation) {
        int resultCode;
        if (args == null) {
            resultCode = RESULT_NOT_SUPPORTED_OPERATION;
        } else if (!PassDevice.useVerification(authType, irisToken)) {
            resultCode = RESULT_VERIFY_FAILED;
        } else {
            resultCode = RESULT_OK;
        }
        finish(listener, resultCode, args, operation);
    }

    private void scanAndFinish(Object listener, AuthenticateArgs args, String operation) {
        int resultCode = checkAuthenticator(args.getAuthType());
        if (resultCode == RESULT_OK && PassDevice.takeScan() != PassDevice.MATCH) {
            resultCode = RESULT_VERIFY_FAILED;
        }
        finish(listener, resultCode, args, operation);
    }

    private void finish(final Object listener, int resultCode, AuthenticateArgs args, String operation) {
        AuthenticateResult result = null;
        if (resultCode == RESULT_OK) {
            String account = args.getAppId() + "\n" + args.getAccountId();
            if (!"bind".equals(operation) && !accountKeys.containsKey(account)) {
                resultCode = RESULT_BIND_NOT_FOUND;
            } else {
                try {
                    result = operate(account, args, operation);
                } catch (GeneralSecurityException | IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final int code = resultCode;
        final AuthenticateResult response = result;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof BindListener) {
                    ((BindListener) listener).onFinished(code, response);
                } else if (listener instanceof AuthenticateListener) {
                    ((AuthenticateListener) listener).onFinished(code, response);
                } else {
                    ((UnbindListener) listener).onFinished(code, response);
                }
            }
        });
    }

    private AuthenticateResult operate(String account, AuthenticateArgs args, String operation)
            throws GeneralSecurityException, IOException {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String payload = operation + "\n" + args.getAppId() + "\n" + args.getAppVersion() + "\n"
                + args.getAccountId() + "\n" + args.getDeviceId() + "\n" + args.getBizCode() + "\n"
                + args.getAuthType() + "\n" + args.getAdditionalData() + "\n" + System.currentTimeMillis()
                + "\n" + encode(nonce);
        byte[] payloadBytes = payload.getBytes(StandardCharsets.UTF_8);
        if ("bind".equals(operation)) {
            KeyPair rootKey = deviceRootKey();
            KeyPair accountKey = newKeyPair();
            byte[] accountCert = certificate("Samsung Pass account " + args.getAccountId(),
                    accountKey.getPublic(), "Samsung Pass device root", rootKey.getPrivate());
            accountKeys.put(account, accountKey);
            byte[] publicKey = accountKey.getPublic().getEncoded();
            byte[] bound = new byte[publicKey.length + payloadBytes.length];
            System.arraycopy(publicKey, 0, bound, 0, publicKey.length);
            System.arraycopy(payloadBytes, 0, bound, publicKey.length, payloadBytes.length);
            return new AuthenticateResult(token(accountKey, payloadBytes), encode(sign(rootKey.getPrivate(), bound)),
                    encode(deviceRootCert), encode(accountCert));
        }
        KeyPair accountKey = accountKeys.get(account);
        if ("unbind".equals(operation)) {
            accountKeys.remove(account);
        }
        return new AuthenticateResult(token(accountKey, payloadBytes), null, null, null);
    }

    private int checkAuthenticator(String authType) {
        checkInitialized();
        if (!PassDevice.supported.contains(authType)) {
            return RESULT_NOT_SUPPORTED_AUTHENTICATOR;
        }
        if (!PassDevice.enabled.contains(authType)) {
            return RESULT_NO_BIOMETRICS;
        }
        return RESULT_OK;
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("PassService is not initialized");
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private KeyPair deviceRootKey() throws GeneralSecurityException, IOException {
        if (deviceRootKey == null) {
            deviceRootKey = newKeyPair();
            deviceRootCert = certificate("Samsung Pass device root", deviceRootKey.getPublic(),
                    "Samsung Pass device root", deviceRootKey.getPrivate());
        }
        return deviceRootKey;
    }

    private KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), random);
        return generator.generateKeyPair();
    }

    private String token(KeyPair accountKey, byte[] payload) throws GeneralSecurityException {
        return encode(payload) + "." + encode(sign(accountKey.getPrivate(), payload));
    }

    private static byte[] sign(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    /** An X.509 certificate (DER) for the key, signed with the issuer's key, valid for ten years. */
    private byte[] certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey)
            throws GeneralSecurityException, IOException {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        generator.setSerialNumber(new ASN1Integer(new BigInteger(63, random)));
        generator.setIssuer(new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, issuer).build());
        generator.setSubject(new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, subject).build());
        generator.setStartDate(new Time(new Date(now)));
        generator.setEndDate(new Time(new Date(now + 10L * 365 * 24 * 60 * 60 * 1000)));
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        generator.setSignature(algorithm);
        TBSCertificate tbs = generator.generateTBSCertificate();
        byte[] signature = sign(issuerKey, tbs.getEncoded(ASN1Encoding.DER));
        return new DERSequence(new ASN1Encodable[] {tbs, algorithm, new DERBitString(signature)})
                .getEncoded(ASN1Encoding.DER);
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
