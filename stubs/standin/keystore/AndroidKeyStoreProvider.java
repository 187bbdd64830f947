/*
 * Stand-in for the device's Android Keystore: the "AndroidKeyStore" JCA provider that Android
 * installs at boot and Robolectric does not have. It offers the calls the app makes with a
 * KeyGenParameterSpec: KeyStore "AndroidKeyStore", KeyGenerator "HmacSHA256" and
 * KeyPairGenerator "EC". Keys are made by the JVM's own providers (SunJCE for HMAC; for EC the
 * first provider that has it: SunEC, or Conscrypt, which Robolectric puts first and which keeps
 * SunEC's generator from finding its curves) and kept in memory for the life of the JVM (one boot
 * of the device), so Mac and Signature from the default providers work with them. A key pair is
 * stored with a self-signed certificate made from the spec's certificate fields.
 */
package standin.keystore;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {

    private static final String NAME = "AndroidKeyStore";

    /** The device's keys by alias. */
    private static final Map<String, Slot> KEYS = new ConcurrentHashMap<>();

    /** A stored key: a PrivateKeyEntry or a SecretKeyEntry, with the spec's user-authentication flag. */
    private static final class Slot {
        final KeyStore.Entry entry;
        /**
         * The flag is stored but nothing here reads it, so a key made to need user authentication
         * can sign or compute a MAC at any time, unlike Android, where using such a key before the
         * user authenticates fails.
         */
        final boolean userAuthenticationRequired;

        Slot(KeyStore.Entry entry, KeyGenParameterSpec spec) {
            this.entry = entry;
            this.userAuthenticationRequired = spec.isUserAuthenticationRequired();
        }
    }

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Android Keystore stand-in");
        putService(new Service(this, "KeyStore", NAME, AndroidKeyStoreSpi.class.getName(), null, null));
        putService(new Service(this, "KeyGenerator", "HmacSHA256", HmacKeyGeneratorSpi.class.getName(), null, null));
        putService(new Service(this, "KeyPairGenerator", "EC", EcKeyPairGeneratorSpi.class.getName(), null, null));
    }

    /**
     * Installs the provider as the device does at boot. A provider of this name from another
     * Robolectric sandbox (another class loader) is replaced by this one.
     */
    public static synchronized void install() {
        Provider installed = Security.getProvider(NAME);
        if (installed instanceof AndroidKeyStoreProvider) {
            return;
        }
        if (installed != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static KeyGenParameterSpec checkSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Unsupported params class: " + params
                    + ". Supported: " + KeyGenParameterSpec.class.getName());
        }
        return (KeyGenParameterSpec) params;
    }

    public static final class HmacKeyGeneratorSpi extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("Cannot initialize without a KeyGenParameterSpec parameter");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            this.spec = checkSpec(params);
            this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("Cannot initialize without a KeyGenParameterSpec parameter");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance("HmacSHA256", "SunJCE");
                // With no key size in the spec the key is as long as the digest output.
                generator.init(spec.getKeySize() == -1 ? 256 : spec.getKeySize(), random);
                // The key comes from SunJCE, so its getEncoded gives the key bytes, unlike an
                // Android Keystore key, whose getEncoded gives null.
                SecretKey key = generator.generateKey();
                // Only the alias, key size and user-authentication flag are read from the spec;
                // the purposes and digests it allows are not kept or enforced, unlike Android,
                // which refuses any other use of the key.
                KEYS.put(spec.getKeystoreAlias(), new Slot(new KeyStore.SecretKeyEntry(key), spec));
                return key;
            } catch (GeneralSecurityException e) {
                throw new ProviderException("Failed to generate key", e);
            }
        }
    }

    public static final class EcKeyPairGeneratorSpi extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("Cannot initialize without a KeyGenParameterSpec parameter");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            this.spec = checkSpec(params);
            this.random = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                if (spec.getAlgorithmParameterSpec() != null) {
                    generator.initialize(spec.getAlgorithmParameterSpec(), random);
                } else {
                    generator.initialize(spec.getKeySize() == -1 ? 256 : spec.getKeySize(), random);
                }
                // The private key is an ordinary software key whose getEncoded gives its PKCS#8
                // bytes, unlike an Android Keystore private key, whose getEncoded gives null.
                KeyPair pair = generator.generateKeyPair();
                // The certificate is always self-signed from the spec's subject, serial number and
                // dates; an attestation challenge set in the spec is ignored, unlike Android,
                // which then issues a certificate chain rooted in the device's attestation key.
                Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                        selfSignedCertificate(pair, X500Name.getInstance(spec.getCertificateSubject().getEncoded()),
                                spec.getCertificateSerialNumber(), spec.getCertificateNotBefore(), spec.getCertificateNotAfter())));
                KEYS.put(spec.getKeystoreAlias(), new Slot(
                        new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{certificate}), spec));
                return pair;
            } catch (GeneralSecurityException | IOException e) {
                throw new ProviderException("Failed to generate key pair", e);
            }
        }
    }

    /** An X.509 v3 certificate of the public key, signed by its own private key, in DER. */
    public static byte[] selfSignedCertificate(KeyPair pair, X500Name subject, BigInteger serialNumber,
                                               Date notBefore, Date notAfter) throws GeneralSecurityException, IOException {
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(serialNumber));
        tbs.setIssuer(subject);
        tbs.setSubject(subject);
        tbs.setStartDate(new Time(notBefore));
        tbs.setEndDate(new Time(notAfter));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        tbs.setSignature(signatureAlgorithm);
        TBSCertificate tbsCertificate = tbs.generateTBSCertificate();

        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbsCertificate.getEncoded(ASN1Encoding.DER));

        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(tbsCertificate);
        certificate.add(signatureAlgorithm);
        certificate.add(new DERBitString(signer.sign()));
        return new DERSequence(certificate).getEncoded(ASN1Encoding.DER);
    }

    /** The KeyStore view of the device's keys; every instance sees the same keys. */
    public static final class AndroidKeyStoreSpi extends KeyStoreSpi {

        private static UnsupportedOperationException notCalled() {
            return new UnsupportedOperationException("not called by the app");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("InputStream not supported");
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Slot slot = KEYS.get(alias);
            if (slot == null) {
                return null;
            }
            if (slot.entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) slot.entry).getPrivateKey();
            }
            return ((KeyStore.SecretKeyEntry) slot.entry).getSecretKey();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Slot slot = KEYS.get(alias);
            if (slot == null || !(slot.entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            return ((KeyStore.PrivateKeyEntry) slot.entry).getCertificate();
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // This throws, unlike Android, which returns the certificate chain of a key pair
            // entry.
            throw notCalled();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This throws, unlike Android, which returns the date the entry was made.
            throw notCalled();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw notCalled();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw notCalled();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw notCalled();
        }

        @Override
        public Enumeration<String> engineAliases() {
            // This and engineSize throw, unlike Android, which lists and counts the stored
            // aliases.
            throw notCalled();
        }

        @Override
        public int engineSize() {
            throw notCalled();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            throw notCalled();
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            throw notCalled();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw notCalled();
        }
    }
}
