/*
 * Client-side manager for a secure-element applet plus a key-value store, exposing one singleton
 * whose state lives mostly in static fields shared by every instance. Setup runs in order:
 * getInstance builds the storage helper, prepareSession selects the applet, hashes its ESID into a
 * key and runs an ECDH exchange whose secret is persisted, and openSession trades nonces under
 * that secret to derive a per-session AES key. Each applet command then wraps its body with
 * encryptCommand (AES-CBC plus a CMAC tag), sends it through sendApdu and unwraps the reply with
 * decryptResponse, fetching long replies in pieces through getResponseData. Key-value calls such
 * as store and getData skip the applet and go straight to the storage helper.
 */
package com.zennelor.nexsign.client.common_secure_lib.storage;

import android.content.Context;
import android.provider.Settings;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.SmInteractionManager;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.exception.eSEAdapterException;
import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;
import com.zennelor.nexsign.client.common_secure_lib.type.ESEConstants;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

import secureelement.AppletInfo;
import secureelement.SessionHandle;
import secureelement.SessionParams;

/**
 * Most working state is static, so every instance sees the same keys, flags and storage helper;
 * only the EC key pair, the IV scratch buffer, the KDF buffer, the selection flag and the digest
 * belong to the instance.
 */
public class SeSecurityMgr implements SecureStorage {
	// constants
	// placeholder: 32-byte salt for deriving the key from the applet ESID
	public static final byte[] esidSalt = new byte[32];

	/**
	 * Created lazily by getInstance; the constructor is public, so further instances can exist,
	 * but they all share the static fields.
	 */
	public static SeSecurityMgr instance = null;

	// SM service used for persistent storage
	public static SmInteractionManager interactionManager = null;

	// SE Applet info
	public static SessionHandle sessionState = null;
	/**
	 * Overwritten by createSession; selectApplet passes null, so each selection attempt clears it.
	 */
	public static SessionParams sessionInfo = null;
	/**
	 * Chooses how sendApdu frames bodies longer than 255 bytes: true gives one extended-length
	 * APDU, false gives 255-byte chained blocks.
	 */
	public static boolean extendedLengthSupported = false;

	// communication cache
	public static byte[] lastResponse = new byte[257];
	public static final byte[] headerBuffer = new byte[5];
	/**
	 * Two version bytes mixed into the session-key derivation; prepareSession zeroes them when a
	 * SecurityException is raised, and getAppletVersion hands out this same array.
	 */
	public static final byte[] appletVersion = new byte[2];

	/**
	 * SHA-256 of esidSalt followed by the applet ESID, set by prepareSession; it is the AES key
	 * that protects the public-key exchange in generateKeyAgreement.
	 */
	public static byte[] esidHash = null;
	/**
	 * ECDH secret from generateKeyAgreement, persisted through the storage helper under
	 * masterKeySeed and reloaded by openSession when null; it keys the nonce exchange that yields
	 * sessionKey.
	 */
	public static byte[] sharedSecret = null;
	/**
	 * 32-byte key from deriveSessionKey, used by every command after the session opens; callers
	 * test it for null to decide whether prepareSession must run first.
	 */
	public static byte[] sessionKey = null;

	/**
	 * Set by a successful openSession and cleared by closeSession, openSettings and the UAF-style
	 * calls once they get a decrypted reply; read by getSessionStatus.
	 */
	public static boolean sessionOpen = false;
	/**
	 * Gates the ESID fetch and key agreement in prepareSession, which run only while this is
	 * false.
	 */
	public static boolean esidFetched = false;
	
	/**
	 * Set in the constructor to the SHA-256 of a fixed label, so it is the same 32 bytes on every
	 * run; the shared secret is stored and fetched under it with the storage helper's second
	 * argument 6.
	 */
	public static byte[] masterKeySeed = null;	// used as storage key

	/**
	 * Ephemeral P-256 pair replaced on each generateKeyAgreement; the private half feeds the ECDH
	 * step and the public half is sent to the applet.
	 */
	public PrivateKey privateKey = null;
	public PublicKey publicKey = null;

	/**
	 * Scratch for the session-key input; deriveSessionKey fills 46 of its 64 bytes (14 bytes of
	 * label and version, then two 16-byte nonces).
	 */
	public final byte[] sessionKdfBuffer = new byte[64];
	/**
	 * Overwritten by every encryptCommand and decryptResponse call with the first 16 bytes of the
	 * key in use, so both directions derive the same IV from the key alone.
	 */
	public final byte[] iv = new byte[16];
	/**
	 * Cleared by selectApplet and deselect; isSelected throws when it is false.
	 */
	public boolean appletSelected = false;
	
	/**
	 * Null when the platform lacks SHA-256; deriveSessionKey then fails with a
	 * NullPointerException.
	 */
	public final MessageDigest sha256;	// used for session key generation

	/**
	 * Creates the singleton only once but builds a new storage helper on every call from the app's
	 * data directory and the ANDROID_ID bytes, replacing the one earlier callers used. It must run
	 * before any method that touches interactionManager, or those calls fail with a
	 * NullPointerException.
	 */
	public static synchronized SeSecurityMgr getInstance(Context context) {
		if(instance == null) {
			instance = new SeSecurityMgr();
		}

		String applicationPath = context.getApplicationInfo().dataDir;
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		interactionManager = new SmInteractionManager(context, applicationPath,
				android_id.getBytes());

		return instance;
	}

	/**
	 * When SHA-256 is missing, sha256 stays null and masterKeySeed is left as it was; otherwise
	 * the static masterKeySeed is recomputed, giving the same value each time because its input is
	 * fixed.
	 */
	public SeSecurityMgr() {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			sha256 = null;
			return;
		}
		sha256 = digest;
		masterKeySeed = sha256.digest("SeMasterSessionKey".getBytes());
	}

	/**
	 * Records the params in sessionInfo and returns the current sessionState without changing it.
	 */
	public static SessionHandle createSession(SessionParams arg) {
		try {
			sessionInfo = arg;
			return sessionState;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes a 4-byte header and then the value: the two tag bytes in reverse order, then the
	 * length as two bytes, low byte first, so 300 bytes of data give 0x2C 0x01. A null value
	 * writes a zero length and nothing else. Returns the offset just past the entry; output must
	 * have room for 4 + data.length bytes from offset, and lengths above 65535 keep only their low
	 * 16 bits.
	 */
	public static int appendTlv(int offset, byte[] output, byte[] tag, byte[] data) {
		output[offset++] = tag[1];
		output[offset++] = tag[0];

		if (data != null) {
			output[offset++] = (byte) data.length;
			output[offset++] = (byte) (data.length >>> 8);

			System.arraycopy(data, 0, output, offset, data.length);
			return offset + data.length;
		} else {
			output[offset++] = 0;
			output[offset++] = 0;
			return offset;
		}
	}

	/**
	 * prepareSession returns false straight away whenever this reports no selection.
	 */
	public boolean selectApplet() {
		// a previously selected applet is deselected first
		if (appletSelected) {
			deselect();
		}

		// Passing null clears sessionInfo before the flag is reset.
		createSession(null);

		// no channel to the applet is opened, so selection fails
		appletSelected = false;
		return appletSelected;
	}

	public void deselect() {
		// no channel to the applet is held, so only the flag is reset
		appletSelected = false;
	}

	/**
	 * Frames the 5-byte header of cmd and the optional body into a command APDU, clearing
	 * lastResponse first so stale bytes never pass as a new reply. Every exception raised inside,
	 * runtime ones included, is rethrown as eSEAdapterException code -250 with the original's
	 * text, which is the failure that callers catch.
	 */
	public static byte[] sendApdu(byte[] cmd, byte[] data) throws eSEAdapterException {
		/* initialize response cache */
		if (lastResponse != null) {
			Arrays.fill(lastResponse, (byte) 0);
		}

		try {
			byte[] apdu;

			if (data != null) {
				// Bodies over 255 bytes don't fit a one-byte Lc, so they go either as one extended
				// APDU or as chained 255-byte blocks.
				if (data.length > 255) {
					/* empty response cache */
					if (lastResponse != null) {
						Arrays.fill(lastResponse, (byte) 0);
					}

					if (!extendedLengthSupported) {
						byte[] chainedApdu = new byte[260];
						System.arraycopy(cmd, 0, chainedApdu, 0, 5);

						// Example: 600 bytes give groupCount 2 and groupExcess 90; since data is
						// over 255 here, groupCount is at least 1 and the first-block branch is
						// taken.
						int groupCount = data.length / 255;
						int groupExcess = data.length % 255;

						if (groupCount > 0) {
							/* first chained block */
							if (lastResponse != null) {
								Arrays.fill(lastResponse, (byte) 0);
							}

							chainedApdu[2] = 16;
							chainedApdu[4] = (byte) 0xFF;
							System.arraycopy(data, 0, chainedApdu, 5, 255);
							apdu = chainedApdu;
						} else {
							/* trailing APDU */
							byte[] trailingApdu = new byte[groupExcess + 5];

							System.arraycopy(cmd, 0, trailingApdu, 0, 5);
							trailingApdu[4] = (byte) groupExcess;

							System.arraycopy(data, groupCount * 255, trailingApdu, 5, groupExcess);
							apdu = trailingApdu;
						}
					} else {
						/* send single APDU with extended length */
						byte[] extendedApdu = new byte[data.length + 7];

						System.arraycopy(cmd, 0, extendedApdu, 0, 5);
						// Extended form: an Lc byte of 0 followed by a two-byte big-endian length,
						// so 300 bytes give 00 01 2C and a 307-byte APDU.
						extendedApdu[4] = 0;
						extendedApdu[5] = (byte) (data.length >>> 8);
						extendedApdu[6] = (byte) (data.length);

						System.arraycopy(data, 0, extendedApdu, 7, data.length);
						apdu = extendedApdu;
					}
				} else {
					byte[] direct = null;

					// An empty body sends only the 5-byte header, keeping bytes 2 and 4 of cmd as
					// given.
					if (data.length != 0) {
						direct = new byte[data.length + 5];
					} else {
						direct = new byte[5];
					}

					System.arraycopy(cmd, 0, direct, 0, 5);

					if (data.length != 0) {
						// Byte 2 is zeroed for any non-empty short body, overriding the value in
						// the caller's header.
						direct[2] = (byte) 0x00;
						direct[4] = (byte) data.length;
						System.arraycopy(data, 0, direct, 5, data.length);
					}
					apdu = direct;
				}
			} else {
				byte[] direct = null;

				// With no body the whole cmd array is sent as given, so a header longer than 5
				// bytes, with its own Lc and data, passes through unchanged.
				direct = new byte[cmd.length];
				System.arraycopy(cmd, 0, direct, 0, cmd.length);
				apdu = direct;
			}

			// no channel to the secure element is ever opened, so the APDU cannot be transmitted
			throw new NullPointerException();
		} catch (Exception e) {
			throw new eSEAdapterException(-250, e.toString());
		}
	}

	/**
	 * Returns the last two bytes of a response, the ISO 7816 status word; null or one-byte input
	 * yields 00 00 rather than an error.
	 */
	public static byte[] getStatusWord(byte[] data) {
		byte[] sw = new byte[2];

		if (data != null && data.length >= 2) {
			System.arraycopy(data, data.length - 2, sw, 0, 2);
		}

		return sw;
	}

	/**
	 * Two uppercase hex digits per byte with no separators: {0x0A, 0xFF} gives 0AFF; an empty
	 * array gives an empty string and null gives null.
	 */
	public static String hexToString(byte[] buffer) {
		StringBuilder sb = new StringBuilder();

		if (buffer == null) {
			return null;
		} else {
			for (byte data : buffer) {
				sb.append(String.format("%02X", data));
			}

			return sb.toString();
		}
	}

	/**
	 * Copies the header of the detail-status command; getResponseData calls it before reporting a
	 * bad status word, and callers then see its runtime exception rather than an
	 * eSEAdapterException.
	 */
	public static void fetchDetailStatus() {
		byte[] cmd = new byte[5];

		System.arraycopy(ESEConstants.CMD_GET_DETAIL_STATUS, 0, cmd, 0, 5);

		// no channel to the secure element is ever opened, so the APDU cannot be transmitted
		throw new NullPointerException();
	}
	
	/**
	 * The argument is not read; the result depends only on appletSelected, and a true flag is the
	 * only way to return normally.
	 */
	public final boolean isSelected(AppletInfo arg) {
		boolean selected = appletSelected;
		if (!selected) {
			// no applet info is available to select the applet with
			throw new NullPointerException();
		}
		return selected;
	}

	// Microservice APIs
	public final Boolean prepareSession() {
		// Returns false when selection fails or the applet exchange throws eSEAdapterException; a
		// SecurityException also zeroes appletVersion, and other runtime exceptions propagate. On
		// success with esidFetched false, esidHash and sharedSecret are left set and the secret is
		// persisted.
		try {
			if (!selectApplet()) {
				return false;
			}

			if (esidFetched == false) {
				// retrieve applet ESID value and manipulate via key-derivation
				// function
				byte[] esidInput = sendApdu(ESEConstants.CMD_GET_ESID, null);

				// KDF: SHA-256 over the static salt followed by the ESID,
				// output-length is 32-bytes
				if (esidInput != null) {
					// With the 32-byte salt, a 16-byte ESID reply gives a 48-byte input.
					byte[] joinedData = new byte[esidSalt.length + esidInput.length];

					System.arraycopy(esidSalt, 0, joinedData, 0, esidSalt.length);
					System.arraycopy(esidInput, 0, joinedData, esidSalt.length, esidInput.length);

					// digest using algorithm
					byte[] digested = null;
					try {
						// A local digest is used here rather than the sha256 field; if SHA-256 is
						// missing, esidHash becomes null and the key agreement fails with code -96
						// when encryptCommand rejects the null key.
						MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
						digested = sha256.digest(joinedData);
					} catch (NoSuchAlgorithmException e) {
						// ignored
					}
					esidHash = digested;
				}

				// Runs even when the ESID reply was null, in which case esidHash keeps any earlier
				// value.
				generateKeyAgreement();
			}
		} catch (eSEAdapterException e) {
			return false;
		} catch (SecurityException e) {
			appletVersion[0] = 0;
			appletVersion[1] = 0;
			return false;
		}
		return true;
	}

	/**
	 * Derives sessionKey from a fresh 16-byte client nonce and the applet's decrypted reply, which
	 * must hold at least 16 bytes, both exchanged under sharedSecret. sharedSecret comes from
	 * memory or, when null, from storage under masterKeySeed, so a secret persisted by an earlier
	 * key agreement lets this run without prepareSession. On any failure it returns false and
	 * leaves sessionKey as it was.
	 */
	public final boolean openSession() {
		byte[] clientNonce = new byte[16];
		SecureRandom nonce = new SecureRandom();

		// Each pass refills the whole array, so the nonce is the last 16 random bytes drawn.
		for (int i = 0; i < 16; i++) {
			nonce.nextBytes(clientNonce);
		}
		boolean ret = false;

		// fetch per-device shared secret
		if (sharedSecret == null) {
			try {
				// retrieve secure contents
				sharedSecret = interactionManager.getData(0, 6, masterKeySeed);

			} catch (SecurityMgrErrorException e) {
				return false;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(clientNonce, sharedSecret);
			byte[] encryptedResponse = sendApdu(ESEConstants.CMD_OPEN_SESSION, tmpOutput);

			if (encryptedResponse == null) {
				return ret;
			}
			// A MAC mismatch makes decryptResponse return null, which counts as a failed open.
			byte[] dec = decryptResponse(encryptedResponse, sharedSecret);
			if (dec == null) {
				sessionOpen = false;
				return false;
			}
			deriveSessionKey(clientNonce, dec);
		} catch (eSEAdapterException e) {
			sessionOpen = false;
			return false;
		}

		ret = true;
		sessionOpen = true;

		return ret;
	}

	/**
	 * Does nothing unless a session is open with a key. The flag is cleared before sending, so the
	 * session counts as closed even when the close command fails; the close body is the session
	 * key encrypted under itself, and any reply replaces the lastResponse array.
	 */
	public final void closeSession() {
		if (sessionOpen == false)
			return;
		if (sessionKey == null)
			return;

		try {
			sessionOpen = false;

			byte[] tmpOutput = encryptCommand(sessionKey, sessionKey);
			lastResponse = sendApdu(ESEConstants.CMD_CLOSE_SESSION, tmpOutput);
		} catch (eSEAdapterException e) {
			// ignored
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Reports the device as not rooted without making any check.
	 */
	@Override public boolean checkRooting() {
		return false;
	}

	/**
	 * Writes through the storage helper with the same leading arguments (0, 5) that getData,
	 * modify and generateKeyPair use, so all of them address one namespace; storage errors become
	 * false.
	 */
	@Override
	public boolean store(byte[] keyHandle, byte[] data) {
		try {
			return interactionManager.store(0, 5, keyHandle, data);
		} catch (SecurityMgrErrorException e) {
			// ignored
		}
		return false;
	}

	/**
	 * Returns null when the helper throws; for a missing entry the helper's own return value is
	 * passed on.
	 */
	@Override
	public byte[] getData(byte[] keyHandle) {
		try {
			return interactionManager.getData(0, 5, keyHandle);
		} catch (SecurityMgrErrorException e) {
			// ignored
		}
		return null;
	}

	/**
	 * Same call as store, with no existence check first.
	 */
	@Override
	public boolean modify(byte[] keyHandle, byte[] data) {
		try {
			return interactionManager.store(0, 5, keyHandle, data);
		} catch (SecurityMgrErrorException e) {
			// ignored
		}
		return false;
	}

	/**
	 * Errors from the helper become false; removeKey makes the identical call.
	 */
	@Override
	public boolean remove(byte[] keyHandle) {
		try {
			return interactionManager.remove(0, keyHandle);
		} catch (SecurityMgrErrorException e) {
			// ignored
		}
		return false;
	}

	/**
	 * Errors from the helper become false; isKeyExist makes the identical call.
	 */
	@Override
	public boolean isExist(byte[] keyHandle) {
		try {
			return interactionManager.isExist(0, keyHandle);
		} catch (SecurityMgrErrorException e) {
			// ignored
		}
		return false;
	}

	@Override
	public boolean provisioning(CommonInterface ci) {
		return false;
	}

	@Override
	public boolean setFilePath(String filePath) {
		return false;
	}

	@Override
	public void setMainContext(Context context) {
	}

	/**
	 * Identical to remove.
	 */
	@Override
	public boolean removeKey(byte[] keyName) {
		try {
			return interactionManager.remove(0, keyName);
		} catch (SecurityMgrErrorException e) {
			// ignored
		}
		return false;
	}

	/**
	 * Identical to isExist.
	 */
	@Override
	public boolean isKeyExist(byte[] keyName) {
		try {
			return interactionManager.isExist(0, keyName);
		} catch (SecurityMgrErrorException e) {
			// ignored
		}
		return false;
	}

	/**
	 * Asks the applet for a new key pair named by the SHA-256 of keyName. The decrypted reply is
	 * two length-prefixed fields: 03 AA BB CC 02 DD EE gives AA BB CC, which is returned, and DD
	 * EE, which is stored under keyName for signData to read back as the key handle. Once a
	 * session key exists, failures close the session and return null; a null keyName leaves
	 * nothing to encrypt and fails the same way.
	 */
	@Override
	public byte[] generateKeyPair(byte[] keyName, int type) {
		// Needs a key from this or an earlier openSession; unlike signData, there is no
		// prepareSession fallback.
		openSession();

		if (sessionKey == null) {
			return null;
		}

		try {
			byte[] tmpOutput = null;
			byte[] digested = null;

			if (keyName != null) {
				try {
					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					digested = digest.digest(keyName);
				} catch (NoSuchAlgorithmException e) {
					// ignored
				}
			}

			tmpOutput = encryptCommand(digested, sessionKey);

			byte[] encryptedResponseBits = sendApdu(ESEConstants.CMD_GENERATE_KEY_PAIR, tmpOutput);

			if (encryptedResponseBits == null) {
				return null;
			}

			byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
					sessionKey);

			if (decryptedResponseBits != null) {
				// process Met0ID and Met1ID
				byte[] met0Identifier = new byte[decryptedResponseBits[0]];
				System.arraycopy(decryptedResponseBits, 0, met0Identifier, 0,
						decryptedResponseBits[0]);

				byte[] met1Identifier = new byte[decryptedResponseBits[decryptedResponseBits[0] + 1]];
				// This copy overwrites the first one, so the returned identifier is the len0 bytes
				// after the length byte.
				System.arraycopy(decryptedResponseBits, 1, met0Identifier, 0,
						decryptedResponseBits[0]);
				System.arraycopy(decryptedResponseBits, decryptedResponseBits[0] + 2, met1Identifier, 0,
						decryptedResponseBits[decryptedResponseBits[0] + 1]);

				try {
					// A storage failure falls through to closeSession and null, discarding the
					// identifier.
					interactionManager.store(0, 5, keyName, met1Identifier);
					return met0Identifier;
				} catch (SecurityMgrErrorException e) {
					// ignored
				}
			}
			closeSession();
			return null;
		} catch (eSEAdapterException e) {
			// release session
			closeSession();
			return null;
		}
	}

	/**
	 * Opens a session, falls back to prepareSession only when no session key exists, then sends
	 * three TLVs (data, SHA-256 of keyName, the key handle stored under keyName) and returns the
	 * decrypted reply as the signature. Returns null if the handle is missing or the exchange
	 * fails; data must be non-null.
	 */
	@Override
	public byte[] signData(byte[] keyName, byte[] data, int alg) {
		openSession();
		byte[] keyHandle = null;

		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] cmd = ESEConstants.CMD_SIGNATURE;
			// cmd is the shared constant array itself, so this write persists for every later user
			// of CMD_SIGNATURE; verifyData writes its own value before sending.
			cmd[3] = 0x01;

			// key handle stored under keyName
			keyHandle = getData(keyName);
			if (keyHandle == null) {
				closeSession();
				return null;
			}

			byte[] tmpOutput;
			byte[] encryptedResponseBits;

			tmpOutput = null;
			byte[] digested = null;

			if (keyName != null) {
				try {
					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					digested = digest.digest(keyName);
				} catch (NoSuchAlgorithmException e) {
					// ignored
				}
			}

			// If keyName is null the body stays null and encryptCommand rejects it, which ends in
			// closeSession and null.
			if (digested != null) {
				// Sized for three 4-byte TLV headers plus the three values: 20 data bytes, a
				// 32-byte hash and a 16-byte handle give 80 bytes.
				tmpOutput = new byte[data.length + 4 + 4 + digested.length + 4
						+ keyHandle.length];
				int i = 0;

				i = appendTlv(i, tmpOutput, ESEConstants.TAG_RAWDATA, data);
				i = appendTlv(i, tmpOutput, ESEConstants.TAG_KEYID, digested);
				i = appendTlv(i, tmpOutput, ESEConstants.TAG_KEYHANDLE, keyHandle);
			}

			byte[] encryptedCmd = encryptCommand(tmpOutput, sessionKey);
			encryptedResponseBits = sendApdu(cmd, encryptedCmd);

			if (encryptedResponseBits == null) {
				return null;
			}

			return decryptResponse(encryptedResponseBits, sessionKey);

		} catch (eSEAdapterException e) {
			// release session
			closeSession();
			return null;
		}
	}

	/**
	 * Sends data, the hashed keyName, the caller's keyHandle and sig as four TLVs under the
	 * signature command with byte 3 set to 2; the handle comes from the caller, not from storage.
	 * A MAC mismatch yields null, which never equals the 32-byte hash, so it reports false.
	 */
	@Override
	public boolean verifyData(byte[] keyName, byte[] data, byte[] sig, int alg, byte[] keyHandle) {
		openSession();

		if (sessionKey == null) {
			if (prepareSession() == false) {
				return false;
			}
		}

		try {
			byte[] cmd = ESEConstants.CMD_SIGNATURE;
			cmd[3] = 0x02;

			byte[] tmpOutput;
			byte[] encryptedResponseBits;

			tmpOutput = null;
			byte[] digested = null;

			if (keyName != null) {
				try {
					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					digested = digest.digest(keyName);
				} catch (NoSuchAlgorithmException e) {
					// ignored
				}

			}

			if (digested != null) {
				// Example: 20 data bytes, a 32-byte hash, a 16-byte handle and a 64-byte signature
				// give 20+4+4+32+4+16+4+64 = 148 bytes.
				tmpOutput = new byte[data.length + 4 + 4 + digested.length + 4 + keyHandle.length + 4
						+ sig.length];
				int i = 0;

				i = appendTlv(i, tmpOutput, ESEConstants.TAG_RAWDATA, data);
				i = appendTlv(i, tmpOutput, ESEConstants.TAG_KEYID, digested);
				i = appendTlv(i, tmpOutput, ESEConstants.TAG_KEYHANDLE, keyHandle);
				i = appendTlv(i, tmpOutput, ESEConstants.TAG_SIGNATURE, sig);
			}

			byte[] encryptedCmd = encryptCommand(tmpOutput, sessionKey);
			encryptedResponseBits = sendApdu(cmd, encryptedCmd);

			if (encryptedResponseBits == null) {
				return false;
			}

			byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
					sessionKey);

			// verified when the response equals the hash of the key name
			byte[] expected = null;
			if (keyName != null) {
				try {
					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					expected = digest.digest(keyName);
				} catch (NoSuchAlgorithmException e) {
					// ignored
				}
			}

			return Arrays.equals(decryptedResponseBits, expected);
		} catch (eSEAdapterException e) {
			return false;
		}
	}

	@Override
	public DeviceStatusType getDeviceStatus(Context context) {
		return null;
	}

	/**
	 * Runs the UAF pattern shared by sign, getInfo, deregister and registerIgnoreCert: make sure a
	 * session key exists, send the encrypted body, decrypt the reply, and when it starts with 13
	 * 28 fetch the full result with getResponseData. A failed follow-up fetch yields null, and an
	 * adapter failure before that point also returns null. The decrypted reply must hold at least
	 * two bytes.
	 */
	public byte[] register(byte[] data) {
		byte[] registerData = null;
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(data, sessionKey);
			byte[] encryptedResponseBits;
			{
				encryptedResponseBits = sendApdu(ESEConstants.CMD_UAF_COMMAND, tmpOutput);
			}

			if (encryptedResponseBits == null) {
				return null;
			}
			{
				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				registerData = decryptedResponseBits;

				// process challenging getresponse
				if(decryptedResponseBits != null) {
					// getResponseData reads the total length from bytes 4 and 5, so a reply 13 28
					// xx xx 01 20 announces 288 bytes to collect.
					if (registerData[0] == 0x13 && registerData[1] == 0x28) {
						try {
							registerData = getResponseData(ESEConstants.CMD_UAF_GET_RESPONSE, registerData);
						}
						catch(eSEAdapterException e) {
							registerData = null;
						}
					}

					// Cleared even when the fetch failed; getSessionStatus then reports closed
					// while sessionKey is kept for later commands.
					sessionOpen = false;
				}
			}

		} catch (eSEAdapterException e) {
			// ignored
		}

		return registerData;
	}

	/**
	 * Same flow as register over CMD_UAF_COMMAND, with the body supplied by the caller.
	 */
	public byte[] sign(byte[] data) {
		byte[] authInitData = null;
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(data, sessionKey);
			byte[] encryptedResponseBits;

			encryptedResponseBits = sendApdu(ESEConstants.CMD_UAF_COMMAND, tmpOutput);

			if (encryptedResponseBits == null) {
				return null;
			}
			{
				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				authInitData = decryptedResponseBits;

				// process challenging getresponse
				if(decryptedResponseBits != null) {
					if (authInitData[0] == 0x13 && authInitData[1] == 0x28) {
						try {
							authInitData = getResponseData(ESEConstants.CMD_UAF_GET_RESPONSE, authInitData);
						}
						catch(eSEAdapterException e) {
							authInitData = null;
						}
					}

					sessionOpen = false;
				}
			}

		} catch (eSEAdapterException e) {
			// ignored
		}

		return authInitData;
	}

	/**
	 * Sends a fixed 4-byte request body instead of caller data; the rest matches register.
	 */
	public byte[] getInfo() {
		byte[] getInfoData = null;
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] tmpData = new byte[] { 0x01, 0x34, -128, 0x00 };
			byte[] tmpOutput = encryptCommand(tmpData, sessionKey);
			byte[] encryptedResponseBits;
			encryptedResponseBits = sendApdu(ESEConstants.CMD_UAF_COMMAND, tmpOutput);

			if (encryptedResponseBits == null) {
				return null;
			}
			{
				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				getInfoData = decryptedResponseBits;

				// process challenging getresponse
				if(decryptedResponseBits != null) {
					if (getInfoData[0] == 0x13 && getInfoData[1] == 0x28) {
						try {
							getInfoData = getResponseData(ESEConstants.CMD_UAF_GET_RESPONSE, getInfoData);
						}
						catch(eSEAdapterException e) {
							getInfoData = null;
						}
					}
					sessionOpen = false;
				}
			}

		} catch (eSEAdapterException e) {
			// ignored
		}

		return getInfoData;
	}

	/**
	 * Same flow as register, with the body supplied by the caller.
	 */
	public byte[] deregister(byte[] data) {
		byte[] deregisterData = null;
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(data, sessionKey);
			byte[] encryptedResponseBits;
			encryptedResponseBits = sendApdu(ESEConstants.CMD_UAF_COMMAND, tmpOutput);

			if (encryptedResponseBits == null) {
				return null;
			}
			{
				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				deregisterData = decryptedResponseBits;

				// process challenging getresponse
				if(decryptedResponseBits != null) {
					if (deregisterData[0] == 0x13 && deregisterData[1] == 0x28) {
						try {
							deregisterData = getResponseData(ESEConstants.CMD_UAF_GET_RESPONSE, deregisterData);
						}
						catch(eSEAdapterException e) {
							deregisterData = null;
						}
					}
					sessionOpen = false;
				}
			}

		} catch (eSEAdapterException e) {
			// ignored
		}

		return deregisterData;
	}

	/**
	 * Differs from register in two ways: sessionOpen is cleared before decrypting, so even a MAC
	 * failure marks the session closed, and there is no 13 28 follow-up fetch.
	 */
	public byte[] openSettings(byte[] data) {
		byte[] settingsData = null;
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(data, sessionKey);
			byte[] encryptedResponseBits;
			encryptedResponseBits = sendApdu(ESEConstants.CMD_UAF_COMMAND, tmpOutput);

			if (encryptedResponseBits == null) {
				return null;
			}
			{
				sessionOpen = false;

				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				settingsData = decryptedResponseBits;
			}

		} catch (eSEAdapterException e) {
			// ignored
		}

		return settingsData;
	}

	/**
	 * Same flow as register but under its own command header.
	 */
	public byte[] registerIgnoreCert(byte[] data) {
		byte[] regisIgnoreCertData = null;
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(data, sessionKey);
			byte[] encryptedResponseBits;
			encryptedResponseBits = sendApdu(
					ESEConstants.CMD_UAF_REGISTER_IGNORE_CERT_COMMAND,
					tmpOutput);

			if (encryptedResponseBits == null) {
				return null;
			}
			{
				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				regisIgnoreCertData = decryptedResponseBits;

				// process challenging getresponse
				if(decryptedResponseBits != null) {
					if (regisIgnoreCertData[0] == 0x13 && regisIgnoreCertData[1] == 0x28) {
						try {
							regisIgnoreCertData =
									getResponseData(ESEConstants.CMD_UAF_GET_RESPONSE, regisIgnoreCertData);
						}
						catch(eSEAdapterException e) {
							regisIgnoreCertData = null;
						}
					}

					sessionOpen = false;
				}
			}

		} catch (eSEAdapterException e) {
			// ignored
		}

		return regisIgnoreCertData;
	}

	/**
	 * True only when the exchange succeeds and the first byte of the decrypted reply is nonzero; a
	 * missing key, an adapter error or a MAC mismatch gives false. appID must be non-null, since
	 * its length is read before anything else.
	 */
	public boolean checkUser(byte[] appID) {
		byte[] recvInput = appID;
		int genLen = appID.length;

		if (sessionKey == null) {
			if (prepareSession() == false) {
				return false;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(recvInput, sessionKey);
			byte[] encryptedResponseBits;

			encryptedResponseBits = sendApdu(ESEConstants.CMD_CHECK_USER, tmpOutput);

			if (encryptedResponseBits == null) {
				return false;
			}

			byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
					sessionKey);

			// the first response byte is zero when no user is registered
			if (decryptedResponseBits == null || decryptedResponseBits.length == 0
					|| decryptedResponseBits[0] == 0x00) {
				return false;
			}

		} catch (eSEAdapterException e) {
			return false;
		}

		return true;
	}

	/**
	 * matches requires the whole id to fit the pattern; any other id gives null.
	 */
	public byte[] getAttestationCert(String attestationId) {
		byte[] cert = null;

		if (attestationId.matches("53D5#1750")) {
			String certString = " ";
			cert = BaseEncoding.base64().decode(certString);
		}

		return cert;
	}

	/**
	 * Returns the decrypted applet reply, or null on a missing key, an adapter error or a MAC
	 * mismatch. pin must be non-null because its length is read first.
	 */
	public byte[] verifyPin(byte[] pin) {
		byte[] recvInput = pin;
		int genLen = pin.length;

		byte[] returnValue = recvInput;

		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(recvInput, sessionKey);
			byte[] encryptedResponseBits;

			encryptedResponseBits = sendApdu(ESEConstants.CMD_VERIFY_PIN, tmpOutput);

			if (encryptedResponseBits == null) {
				// no response: fall back to the hashed input
				return CommonUtil.getSha256HashedValue(returnValue);
			}

			{
				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				returnValue = decryptedResponseBits;
			}
		} catch (eSEAdapterException e) {
			return null;
		}

		return returnValue;
	}

	/**
	 * Same shape as verifyPin under the insert-PIN command header, with the same null and fallback
	 * rules.
	 */
	public byte[] insertPin(byte[] pin) {
		byte[] recvInput = pin;
		int genLen = pin.length;

		byte[] returnValue = recvInput;

		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(recvInput, sessionKey);
			byte[] encryptedResponseBits;

			encryptedResponseBits = sendApdu(ESEConstants.CMD_INSERT_PIN, tmpOutput);

			if (encryptedResponseBits == null) {
				// no response: fall back to the hashed input
				return CommonUtil.getSha256HashedValue(returnValue);
			}

			{
				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				returnValue = decryptedResponseBits;
			}
		} catch (eSEAdapterException e) {
			return null;
		}

		return returnValue;
	}

	/**
	 * Reflects sessionOpen only; false can coexist with a kept sessionKey after register and
	 * similar calls clear the flag.
	 */
	public boolean getSessionStatus() {
		return sessionOpen;
	}

	public Boolean initSecureElementService(AppletInfo arg) {
		// no secure element service is bound to this manager
		throw new NullPointerException();
	}

	/**
	 * Packs four TLVs (pin id, uv type, app id, pin value) and returns the decrypted reply, or
	 * null on any failure. pinId and p_appId must be non-null; a null pinTemp still adds a
	 * zero-length entry.
	 */
	public byte[] getChallengePin(byte[] pinId, byte[] uvType, byte[] p_appId, byte[] pinTemp) {
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		byte[] encryptCmdBits = null;

		// four TLV headers, a one-byte uv-type, pin-id and appId
		int len = pinId.length + 4 + 4 + 1 + 4 + p_appId.length + 4;

		if (pinTemp != null) {
			len += pinTemp.length; /* nonce */
		}
		// Example: a 4-byte pin id, a one-byte uv type, an 8-byte app id and a 16-byte pin value
		// give 4+4+4+1+4+8+4+16 = 45 bytes, and the four appendTlv calls end at offsets 8, 13, 25
		// and 45. uvType must be at most one byte long to fit.
		encryptCmdBits = new byte[len];

		int iterator = appendTlv(0, encryptCmdBits, ESEConstants.TAG_PIN_ID, pinId);
		iterator = appendTlv(iterator, encryptCmdBits, ESEConstants.TAG_UV_TYPE, uvType);
		iterator = appendTlv(iterator, encryptCmdBits, ESEConstants.TAG_APPID, p_appId);
		iterator = appendTlv(iterator, encryptCmdBits, ESEConstants.TAG_PIN_NUM, pinTemp);

		byte[] encryptedResponseBits;
		byte[] authInitData = null;
		try {
			byte[] tmpOutput = encryptCommand(encryptCmdBits, sessionKey);
			encryptedResponseBits = sendApdu(ESEConstants.CMD_GET_CHALLENGE_PIN, tmpOutput);

			if (encryptedResponseBits == null) {
				return null;
			}
			{
				byte[] decryptedResponseBits = decryptResponse(encryptedResponseBits,
						sessionKey);

				authInitData = decryptedResponseBits;
			}
		} catch (eSEAdapterException e) {
			return null;
		}

		return authInitData;
	}

	/**
	 * Sends sample to the applet for encryption with byte 3 set to 1 and returns the decrypted
	 * result. Samples over 4132 bytes are refused; at the limit, padding to 4144 bytes plus the
	 * 16-byte MAC gives a 4160-byte body, which sendApdu sends in its over-255-byte form. Like
	 * signData, this writes into the shared CMD_CIPHER array.
	 */
	public byte[] encrypt(byte[] sample) {
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		if (sample == null) {
			return null;
		}

		if (sample.length > 4132) {
			return null;
		}

		byte[] encryptDataOriginal = null;

		try {
			{
				byte[] sign = ESEConstants.CMD_CIPHER;
				sign[2] = (byte) 0x00;
				sign[3] = (byte) 0x01;

				byte[] enc = encryptCommand(sample, sessionKey);
				byte[] response = sendApdu(sign, enc);

				// A null response ends the call; otherwise the 13 28 marker is tested on the raw,
				// still-encrypted bytes, and if the follow-up fetch throws, the original response
				// is kept and decrypted.
				if (response == null) {
					return null;
				}

				// process challenging getresponse
				if (response[0] == 0x13 && response[1] == 0x28) {
					try {
						response = getResponseData(ESEConstants.CMD_GET_RESPONSE,
								response);
					} catch (eSEAdapterException e) {
						// ignored
					}
				}
				encryptDataOriginal = decryptResponse(response, sessionKey);
			}
		} catch (eSEAdapterException e) {
			return null;
		}
		return encryptDataOriginal;
	}

	/**
	 * Mirror of encrypt with byte 3 set to 2, with the same 4132-byte limit and the same follow-up
	 * handling.
	 */
	public byte[] decrypt(byte[] sample) {
		if (sessionKey == null) {
			if (prepareSession() == false) {
				return null;
			}
		}

		if (sample == null) {
			return null;
		}

		if (sample.length > 4132) {
			return null;
		}

		byte[] decryptedResponseBits = null;

		try {
			{
				byte[] sign = ESEConstants.CMD_CIPHER;
				sign[2] = (byte) 0x00;
				sign[3] = (byte) 0x02;

				byte[] enc = encryptCommand(sample, sessionKey);
				byte[] response = sendApdu(sign, enc);

				if (response == null) {
					return null;
				}

				// process challenging getresponse
				if (response[0] == 0x13 && response[1] == 0x28) {
					try {
						response = getResponseData(ESEConstants.CMD_GET_RESPONSE,
								response);
					} catch (eSEAdapterException e) {
						// ignored
					}
				}
				decryptedResponseBits = decryptResponse(response, sessionKey);
			}
		} catch (eSEAdapterException e) {
			return null;
		}
		return decryptedResponseBits;
	}

	/**
	 * Sends the encrypted list and discards both the reply and any adapter error, so callers get
	 * no sign of success; dataList must be non-null.
	 */
	public void deletePin(byte[] dataList) {
		byte[] recvInput = dataList;
		int genLen = dataList.length;

		if (sessionKey == null) {
			if (prepareSession() == false) {
				return;
			}
		}

		try {
			byte[] tmpOutput = encryptCommand(recvInput, sessionKey);
			sendApdu(ESEConstants.CMD_DELETE_PIN, tmpOutput);
		} catch (eSEAdapterException e) {
			// ignored
		}
	}

	/**
	 * Collects a long result in pieces. Bytes 4 and 5 of the first response give the total as a
	 * big-endian number, and result is sized to it. Each round asks for that total plus 32 as a
	 * two-byte Le, strips the two status bytes from lastResponse, decrypts the rest under
	 * sessionKey and appends it, until the total is reached. Example: bytes 01 20 give 288, a
	 * requested Le of 320 (01 40) and a 288-byte result.
	 */
	public final byte[] getResponseData(byte[] getResponseCmd, byte[] initialResponse) throws eSEAdapterException {
		byte[] getResponseBits = getResponseCmd;
		byte[] le = new byte[] { initialResponse[4],
				initialResponse[5] };
		
		int lastValue = 0x00FF & initialResponse[5];
		short left = (short) lastValue;
		short offset = 0;
		// Totals must stay below 32768, because byte 4 is a signed value and left is a short.
		left += initialResponse[4] << 8;

		byte[] result = new byte[left];
		// Le asks for 32 bytes more than the plain total, which is the most that 16 bytes of
		// padding plus a 16-byte MAC add; left is restored right after.
		left += 32;

		le[0] = (byte) (left >>> 8);
		le[1] = (byte) (left);
		left -= 32;

		boolean nextGetResponse = true;

		while(nextGetResponse){
			byte[] getInput = new byte[7];
			System.arraycopy(getResponseBits, 0, getInput, 0, 5);

			getInput[4] = (byte) 0x00;
			getInput[5] = le[0];
			getInput[6] = le[1];

			try {
				// no channel to the secure element is ever opened, so the APDU cannot be transmitted
				throw new NullPointerException();
			} catch(Exception e) {
				// ignored
			}

			// Only the first status byte is compared with the OK constant; on a mismatch the whole
			// cache goes into the exception text as hex.
			if (getStatusWord(lastResponse)[0] != ESEConstants.APDU_UAF_CMD_STATUS_OK[0]) {
				fetchDetailStatus();
				throw new eSEAdapterException(-250, hexToString(lastResponse));
			}

			// The entire lastResponse array minus its last two bytes is decrypted, so trailing
			// cache bytes take part in the MAC check.
			byte[] challengeResponse_16BS = new byte[lastResponse.length-2];
			System.arraycopy(lastResponse, 0, challengeResponse_16BS, 0, lastResponse.length-2);

			byte[] decryptedResponseBits = decryptResponse(challengeResponse_16BS, sessionKey);
			if(decryptedResponseBits == null) throw new eSEAdapterException(-250,
					"decryptedData is null");
			System.arraycopy(decryptedResponseBits, 0, result, offset,
					decryptedResponseBits.length);
			// Each decrypted chunk must fit the space left in result; the loop ends once the
			// chunks add up to at least the announced total.
			left -= decryptedResponseBits.length;
			offset += decryptedResponseBits.length;

			if(left > 0){
				continue;
			}
			nextGetResponse = false;
		}
		return result;
	}

	/**
	 * Output is AES-CBC ciphertext with PKCS5 padding followed by a 16-byte AES-CMAC over that
	 * ciphertext, both under encryptionKey, which must be 16, 24 or 32 bytes long; the 32-byte
	 * hashes used here select AES-256. Sizes: 10 plain bytes give 16 + 16 = 32 bytes out, and 16
	 * plain bytes give 32 + 16 = 48 because a full padding block is added. A null input or key, or
	 * any provider error, becomes eSEAdapterException code -96.
	 */
	public final byte[] encryptCommand(byte[] plainBits, byte[] encryptionKey) throws eSEAdapterException {
		byte[] encryptedCommandBits = null;

		if (plainBits == null || encryptionKey == null) {
			throw new eSEAdapterException(-96, "Invalid Input Parameter");
		}

		try {
			// The IV is the first 16 key bytes, so decryptResponse can rebuild it without an IV
			// being sent.
			System.arraycopy(encryptionKey, 0, iv, 0, iv.length);
			SecretKeySpec key = new SecretKeySpec(encryptionKey, "AES");

			/* AES cipher */
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encryptedCommBits = cipher.doFinal(plainBits);

			/* CMAC over the ciphertext */
			AESEngine keyAesEng = new AESEngine();
			CMac m = new CMac(keyAesEng, 128);
			KeyParameter keyAesPara = new KeyParameter(encryptionKey);
			m.init(keyAesPara);
			m.update(encryptedCommBits, 0, encryptedCommBits.length);
			byte[] out = new byte[16];
			m.doFinal(out, 0);

			encryptedCommandBits = new byte[encryptedCommBits.length + out.length];
			System.arraycopy(encryptedCommBits, 0, encryptedCommandBits, 0, encryptedCommBits.length);
			System.arraycopy(out, 0, encryptedCommandBits, encryptedCommBits.length, out.length);

		} catch (NoSuchAlgorithmException e) {
			throw new eSEAdapterException(-96,
					"NoSuchAlgorithmException" + e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new eSEAdapterException(-96,
					"GeneralSecurityException" + e.getMessage());
		}

		return encryptedCommandBits;
	}

	/**
	 * Reverses encryptCommand: the last 16 bytes are taken as the CMAC, which is recomputed over
	 * the rest under key and compared, and only on a match is the rest decrypted with the key's
	 * first 16 bytes as IV. Inputs under 16 bytes and MAC mismatches return null instead of
	 * throwing, while bad padding or a partial final block raises code -96. encryptedResponseBits
	 * must be non-null.
	 */
	public final byte[] decryptResponse(byte[] encryptedResponseBits, byte[] key) throws eSEAdapterException {
		byte[] decryptedResponseBits = null;

		if (key == null) {
			throw new eSEAdapterException(-96, "Invalid Input Parameter");
		}

		try {
			System.arraycopy(key, 0, iv, 0, iv.length);
			SecretKeySpec keyspec = new SecretKeySpec(key, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(iv));

			if (encryptedResponseBits.length < 16) {
				return null;
			}

			/* get MAC value */
			byte[] macOut = new byte[16];
			byte[] enCmdBitsWithOutMac = new byte[encryptedResponseBits.length - macOut.length];
			System.arraycopy(encryptedResponseBits,
					0, enCmdBitsWithOutMac,
					0, enCmdBitsWithOutMac.length);
			System.arraycopy(encryptedResponseBits,
					(encryptedResponseBits.length - macOut.length),
					macOut,
					0, macOut.length);

			/* set MAC module */
			AESEngine m = new AESEngine();
			CMac m1 = new CMac(m, 128);
			m1.init(new KeyParameter(key));

			/* calculate MAC of encrypted response */
			m1.update(enCmdBitsWithOutMac, 0, enCmdBitsWithOutMac.length);
			byte[] macOutCal = new byte[16];

			/* extract MAC value */
			m1.doFinal(macOutCal, 0);
			if (!Arrays.equals(macOut, macOutCal)) {
				return null;
			}

			decryptedResponseBits = cipher.doFinal(enCmdBitsWithOutMac);
		} catch (NoSuchAlgorithmException e) {
			throw new eSEAdapterException(-96,
					"NoSuchAlgorithmException" + e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new eSEAdapterException(-96,
					"GeneralSecurityException" + e.getMessage());
		}

		return decryptedResponseBits;
	}

	/**
	 * Runs an ECDH exchange on P-256: generates an ephemeral key pair, sends its raw public point
	 * encrypted under esidHash, decrypts the applet's point under the same key, computes the
	 * shared secret and persists it under masterKeySeed for openSession. A null reply returns
	 * early with sharedSecret unchanged; other failures surface as eSEAdapterException.
	 */
	public final void generateKeyAgreement() throws eSEAdapterException {
		KeyAgreement keyAgreement = null;

		try {
			{
				ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec("secp256r1");
				KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
				keyPairGenerator.initialize(ecGenParameterSpec);

				KeyPair keyPair = keyPairGenerator.generateKeyPair();

				privateKey = keyPair.getPrivate();
				publicKey = keyPair.getPublic();
			}
		} catch (NoSuchAlgorithmException e) {
			throw new eSEAdapterException(-96,
					"NoSuchAlgorithmException" + e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			throw new eSEAdapterException(-96,
					"InvalidAlgorithmParameterException" + e.getMessage());
		}

		byte[] salt = esidHash;
		byte[] pubKeyAll = publicKey.getEncoded();

		/* initialize cache variable */
		byte[] encryptedPublicKey = null;
		byte[] decryptedResponse = null;

		// locate the BIT STRING (0x03 0x42) holding the raw EC point of the encoded public key
		short fullPubkeyLength = (short) (publicKey.getEncoded().length);
		short tagged = 0;
		// Example with the usual 91-byte X.509 encoding of a P-256 key: the scan stops at offset
		// 23, the +3 skips the tag, length and unused-bits bytes, and the copy from offset 26 is
		// the 65-byte uncompressed point starting with 04.
		while (tagged < fullPubkeyLength - 1) {
			if (pubKeyAll[tagged] == (byte) 0x03 && pubKeyAll[(short) (tagged + 1)] == (byte) 0x42) {
				break;
			}
			tagged++;
		}
		// If no 03 42 pair is found, the scan ends at length - 1, pubKeyAll becomes null and
		// encryptCommand throws code -96.
		if (tagged != fullPubkeyLength - 1) {
			tagged += 3;
			if (tagged == (short) 0) {
				tagged = (short) (tagged + 1);
			}
			byte[] pubKeyTemp = new byte[(short) ((fullPubkeyLength - tagged))];
			System.arraycopy(pubKeyAll, tagged, pubKeyTemp, 0,
					(short) pubKeyTemp.length);
			pubKeyAll = pubKeyTemp;
		} else {
			pubKeyAll = null;
		}

		/* encrypt sending data using ESID */
		encryptedPublicKey = encryptCommand(pubKeyAll, salt);
		byte[] recvPubkey = sendApdu(ESEConstants.CMD_UPDATE_BINARY, encryptedPublicKey);

		if (recvPubkey == null) {
			return;
		}

		// The reply is unwrapped with esidHash, the same key used for sending, not with
		// sharedSecret.
		decryptedResponse = decryptResponse(recvPubkey, esidHash);
		if (decryptedResponse == null) {
			throw new eSEAdapterException(-250, "decryptedResponse is null");
		}

		try {
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
			parameters.init(new ECGenParameterSpec("secp256r1"));
			PublicKey matePublicKey = null;

			/* extract ECDHE key value */
			byte[] pubKeyX = new byte[32];
			byte[] pubKeyY = new byte[32];
			// The applet's point must be in uncompressed form: byte 0, the format byte, is
			// skipped, X is bytes 1 to 32 and Y is bytes 33 to 64; copyOfRange zero-pads a reply
			// shorter than 65 bytes, and the hex round-trip keeps X and Y unsigned.
			pubKeyX = Arrays.copyOfRange(decryptedResponse, 1, 33);
			pubKeyY = Arrays.copyOfRange(decryptedResponse, 33, 65);
			BigInteger x = new BigInteger(BaseEncoding.base16().encode(pubKeyX), 16);
			BigInteger y = new BigInteger(BaseEncoding.base16().encode(pubKeyY), 16);
			ECPoint ecPoint = new ECPoint(x, y);
			ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(ecPoint,
					parameters.getParameterSpec(ECParameterSpec.class));
			KeyFactory keyFactory = KeyFactory.getInstance("EC");
			matePublicKey = keyFactory.generatePublic(publicKeySpec);

			keyAgreement = KeyAgreement.getInstance("ECDH");
			keyAgreement.init(privateKey);
			keyAgreement.doPhase(matePublicKey, true);

			// For P-256 the secret is the 32-byte X coordinate of the shared point, which becomes
			// the AES key for openSession.
			sharedSecret = keyAgreement.generateSecret();
		}

		catch (NoSuchAlgorithmException e) {
			throw new eSEAdapterException(-250,
					"NoSuchAlgorithmException: " + e.getMessage());
		} catch (InvalidParameterSpecException e) {
			throw new eSEAdapterException(-250,
					"InvalidParameterSpecException: " + e.getMessage());
		} catch (InvalidKeySpecException e) {
			throw new eSEAdapterException(-250,
					"InvalidKeySpecException: " + e.getMessage());
		} catch (InvalidKeyException e) {
			throw new eSEAdapterException(-250,
					"InvalidKeyException: " + e.getMessage());
		}

		try {
			// Uses the same arguments (0, 6, masterKeySeed) that openSession reads with, so a
			// later run can load the secret while the entry exists.
			interactionManager.store(0, 6, masterKeySeed, sharedSecret);

		} catch (SecurityMgrErrorException e) {
			throw new eSEAdapterException(-250,
					"SecurityMgrErrorException: " + e.getMessage());
		}
	}

	/**
	 * Hashes a 46-byte input with the sha256 field: 11 label characters, version byte 0, a dot,
	 * version byte 1, then the first 16 bytes of token and the first 16 bytes of response. Both
	 * arrays must hold at least 16 bytes, and any extra bytes are ignored; zeroing appletVersion
	 * in prepareSession changes the resulting key.
	 */
	public final void deriveSessionKey(byte[] token, byte[] response) {
		// Derive session Key from a fixed label, the applet version and both 16-byte nonces
		short indx = 0;
		sessionKdfBuffer[indx++] = (byte) 'N';
		sessionKdfBuffer[indx++] = (byte) 'E';
		sessionKdfBuffer[indx++] = (byte) 'X';
		sessionKdfBuffer[indx++] = (byte) 'S';
		sessionKdfBuffer[indx++] = (byte) 'I';
		sessionKdfBuffer[indx++] = (byte) 'G';
		sessionKdfBuffer[indx++] = (byte) 'N';
		sessionKdfBuffer[indx++] = (byte) 'E';
		sessionKdfBuffer[indx++] = (byte) 'S';
		sessionKdfBuffer[indx++] = (byte) 'E';
		sessionKdfBuffer[indx++] = (byte) 'v';
		sessionKdfBuffer[indx++] = appletVersion[0];
		sessionKdfBuffer[indx++] = (byte) '.';
		sessionKdfBuffer[indx++] = appletVersion[1];

		System.arraycopy(token, 0, sessionKdfBuffer, indx, 16);
		indx += 16;
		System.arraycopy(response, 0, sessionKdfBuffer, indx, 16);
		indx += 16;

		// Only the filled prefix is hashed, not the whole 64-byte buffer, so leftover bytes from
		// earlier calls have no effect.
		byte[] input = new byte[indx];
		System.arraycopy(sessionKdfBuffer, 0, input, 0, indx);
		sessionKey = sha256.digest(input);
	}

	/**
	 * Returns the live static array, so a caller that writes into it changes the input of the next
	 * session-key derivation.
	 */
	public byte[] getAppletVersion() {
		return appletVersion;
	}


}
