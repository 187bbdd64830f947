/*
 * Generates one-time passwords by HMAC with RFC 4226 dynamic truncation, and a time-based variant
 * whose counter is the number of whole minutes since the epoch. generateTimeStampOneTimePassword
 * hex-encodes its input to use as the key and calls computeHotp. computeHotp relies on hexToBytes,
 * hmacDigest and padLeft.
 */
package com.zennelor.nexsign.client.uma.sdk.util;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.DateTimeUtils;

/**
 * 시간 기반 일회용 비밀번호(TOTP, Time Base One-time Password) 생성 클래스
 * TOTP는 시간에 기반한 암호 값 생성 알고리즘으로써 RFC 6238 표준에 정의 되어 있습니다. 
 */
public final class TimeBasedOneTimePasswordUtil {

	private TimeBasedOneTimePasswordUtil() {
	}

	/**
	 * Indexed by digit count, so computeHotp accepts 0 to 8 digits, and a larger count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] POWERS_OF_TEN = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	public static String padLeft(String str, int length, char padWith) {

		StringBuilder paddedString = new StringBuilder();

		// A string already at or beyond length comes back unchanged, never truncated.
		for (int padCharIdx = str.length(); padCharIdx < length; padCharIdx++) {
			paddedString.append(padWith);
		}
		paddedString.append(str);
		return paddedString.toString();
	}

	public static String computeHotp(String secret, long counter, int digits, String hashAlgorithm) {

		// Counter 1 becomes hex "1", is padded to "0000000000000001" and yields the 8-byte
		// big-endian counter.
		byte[] movingFactor = hexToBytes(padLeft(Long.toHexString(counter), 16, '0'));
		byte[] hash = hmacDigest(hashAlgorithm, hexToBytes(secret), movingFactor);
		// the last 4 bits of the hash tells the offset that should be
		// used to truncate the hash to the requested number of digits.
		int offset = hash[hash.length - 1] & 0xf;
		// truncate hash
		int truncatedHash = (hash[offset] & 0x7f) << 24;
		// The offset is 0 to 15, so bytes offset to offset+3 stay inside a 20-byte SHA-1 result,
		// and the 0x7f mask keeps the value non-negative.
		truncatedHash |= (hash[offset + 1] & 0xff) << 16;
		truncatedHash |= (hash[offset + 2] & 0xff) << 8;
		truncatedHash |= (hash[offset + 3] & 0xff);
		// For 8 digits the value is reduced modulo 100000000.
		truncatedHash %= POWERS_OF_TEN[digits];
		String hotp = Integer.toString(truncatedHash);
		return padLeft(hotp, digits, '0');
	}

	public static byte[] hexToBytes(String b) {
		// The "10" prefix keeps leading zero bytes: "00ff" parses as 0x1000ff, giving bytes 10 00
		// ff, and the copy below drops the 10 to leave 00 ff.
		byte[] bs = new BigInteger("10" + b, 16).toByteArray();

		byte[] bsx = new byte[bs.length - 1];
		System.arraycopy(bs, 1, bsx, 0, bsx.length);

		return bsx;
	}

	public static byte[] hmacDigest(String algorithm, byte[] keyBytes, byte[] data) {
		try {
			Mac hmac = Mac.getInstance(algorithm);
			SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
			hmac.init(macKey);
			return hmac.doFinal(data);
		} catch (GeneralSecurityException gse) {
			// Checked crypto failures are rethrown unchecked, so the method declares no throws
			// clause.
			throw new UndeclaredThrowableException(gse);
		}
	}

	public static String generateTimeStampOneTimePassword(String random) {
		byte[] abyte = random.getBytes();

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < abyte.length; i++) {
			// Each input byte becomes two lowercase hex digits, so the string's default-charset
			// bytes serve as the HMAC key.
			sb.append(padLeft(Integer.toHexString(((int) abyte[i]) & 0xff), 2, '0'));
		}

		// The time step is 60 seconds, so 125000 ms gives step 2.
		long step = DateTimeUtils.currentTimeMillis() / (1000 * 60);
		return computeHotp(sb.toString(), step, 8, "HmacSHA1");
	}
}
