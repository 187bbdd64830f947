/*
 * Encrypts and decrypts strings with AES, hashes with SHA-256 and produces one-time-password
 * bytes, all through static helpers. encodeAES and decodeAES both build their cipher with
 * createAesCipher, which turns a string key and a challenge into an initialized AES/CTR cipher,
 * and they carry the ciphertext as Base64. Most helpers catch checked exceptions and return null,
 * or an empty array, so callers must check the result.
 */
package com.zennelor.nexsign.client.uma.sdk.util;

import android.content.Context;
import android.provider.Settings;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.SmInteractionManager;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.CryptoUtil2;

public class CryptoUtil {
	
	/**
	 * AES Cipher 생성
	 * 
	 * @param key
	 * @param challenge
	 * @param mode
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public static Cipher createAesCipher(String key, String challenge, int mode) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException{
		
		byte[] raw;			

		// The UTF-8 key bytes are used directly as the AES key, so the key must encode to 16, 24
		// or 32 bytes or init throws InvalidKeyException.
		raw = key.getBytes("UTF-8");
		SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
		Cipher c = Cipher.getInstance("AES/CTR/PKCS5Padding");
		// The challenge's default-charset bytes become the IV, and CTR mode needs exactly 16 of
		// them or init throws InvalidAlgorithmParameterException.
		c.init(mode, keySpec, new IvParameterSpec(challenge.getBytes()));
		return c;
		
	}
	
	/**
	 * AES 복호화 
	 * 
	 * @param key
	 * @param encryptData
	 * @param challenge
	 * @return
	 */
	public static String decodeAES(String key, String encryptData, String challenge) {	
	    // A null argument yields null without building a cipher.
	    if( key == null || encryptData == null || challenge == null ) return null;
		try {
			Cipher c = createAesCipher(key, challenge, Cipher.DECRYPT_MODE);
			// Malformed Base64 makes Guava throw IllegalArgumentException, which the catch below
			// does not list, so it reaches the caller.
			byte[] decrypt = BaseEncoding.base64().decode(encryptData);
			return new String(c.doFinal(decrypt), "UTF-8");

		} catch (InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException

				| NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException

				| UnsupportedEncodingException e) {
			// ignored
		}
		// Reached only after one of the caught crypto or encoding exceptions.
		return null;

	}
	
	/**
	 * AES 암호화
	 * 
	 * @param key
	 * @param data
	 * @param challenge
	 * @return
	 */
	public static String encodeAES(String key, String data, String challenge) {
	    if( key == null || data == null || challenge == null ) return null;
		try {
			Cipher c = createAesCipher(key, challenge, Cipher.ENCRYPT_MODE);
			byte[] encrypt = c.doFinal(data.getBytes("UTF-8"));
			// The result is standard Base64, the form decodeAES takes back with the same key and
			// challenge.
			return BaseEncoding.base64().encode(encrypt);
		} catch (InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException

				| NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException

				| UnsupportedEncodingException e) {
			// ignored
		}
		return null;
	}
	
	/**
	 * Returns the 32-byte SHA-256 digest of the UTF-8 bytes of value, or null if the algorithm or
	 * charset lookup fails.
	 */
	public static byte[] getSHA256Bytes(Context context, String value){ 
		byte[] byteData = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(value.getBytes("UTF-8"));
			byteData = md.digest();			
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e1) {
			// ignored
		}
		
		return byteData;
	}
	
	/**
	 * AuthenticatorHash 생성
	 * 
	 * @param seedKey
	 * @return
	 */
	public static byte[] getSha256AuthenticatorHash(byte[] seedKey) { 		
		
	    MessageDigest mDigest = null;
		// The seed is merged by CryptoUtil2.combine with the default-charset bytes of a fixed
		// string before hashing.
		byte[] in = CryptoUtil2.combine(seedKey, "بجدية".getBytes());
		
		try {
			mDigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// ignored
		}
		
		if(mDigest != null) {
			// digest() resets the digest, so each of the 1000 rounds hashes only the previous
			// round's 32-byte output, and changing the round count changes every hash.
			for (int i = 0 ; i < 1000 ; i++) {
				mDigest.update(in);
				in = mDigest.digest();
			}
			return in;
		}else {
			return null;
		}
			 		
	}
	
	
	/**
	 * OneTimePassword 생성에 필요한 함수.
	 * 
	 * @param context
	 * @param seedOneTimePassword
	 * @return
	 */
	public static byte[] getSha256ByteForOtp(Context context, String seedOneTimePassword){
		
		String certificateDir = context.getApplicationInfo().dataDir;		
		String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String oneTimePassword = "";
		// The manager is built from the app's data directory and the bytes of the device's
		// ANDROID_ID.
		SmInteractionManager interactionManager = new SmInteractionManager(context, certificateDir, aid.getBytes());
		
		try {
			// The seed's default-charset bytes are passed as both byte arguments of getOtp.
			byte[] otpBytes = interactionManager.getOtp(0, null, seedOneTimePassword.getBytes(), seedOneTimePassword.getBytes());
			oneTimePassword = BaseEncoding.base64Url().encode(otpBytes);
		} catch (SecurityMgrErrorException e) {
			// ignored
		}
		// Returns the bytes of the Base64url text, or an empty array when getOtp throws.
		return oneTimePassword.getBytes();		
	}
}
