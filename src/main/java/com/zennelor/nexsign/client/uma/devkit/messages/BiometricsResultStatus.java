/*
 * Integer codes that report the result of a biometric verification attempt, split into
 * verification outcomes and error conditions.
 */
package com.zennelor.nexsign.client.uma.devkit.messages;

public final class BiometricsResultStatus {

	/**
	 * Verification outcomes run from 0x00 through 0x07. Success is 0x01 rather than zero, so a
	 * zero code means failure.
	 */
	public static final int VERIFICATION_FAIL = 0x00;
	public static final int VERIFICATION_SUCCESS = 0x01;
	public static final int VERIFICATION_USER_CANCEL = 0x02;
	public static final int VERIFICATION_CANCELED_BY_TIMEOUT = 0x03;	
	public static final int VERIFICATION_CANCELED_BY_BACKGROUND = 0x04;
	public static final int VERIFICATION_LOCKOUT = 0x05;
	public static final int VERIFICATION_LOCKOUT_PERMANENT = 0x06;
	public static final int VERIFICATION_SECURITY_EXCEPTION = 0x07;

	/**
	 * Error codes run without gaps from 0x1F through 0x2C (31 to 44), leaving 0x08 to 0x1E
	 * unassigned. A new code must not reuse any value already listed.
	 */
	public static final int ERROR_PLATFORM_PERMISSION_NOT_GRANTED = 0x1F;
	public static final int ERROR_UNSUPPORTED_TEMPLATE_COMPATIBILITY = 0x20;
	public static final int ERROR_LICENSE_EXPIRED = 0x21;
	public static final int ERROR_NOT_ENROLLED_FINGERPRINT = 0x22;
	public static final int ERROR_NEED_OS_UPDATE = 0x23;
	public static final int ERROR_NOT_SUPPORT_FINGERPRINT = 0x24;
	public static final int ERROR_KEYSTORE_EXCEPTION = 0x25;
	public static final int ERROR_NOT_FOUND_FRONTCAMERA = 0x26;
	public static final int ERROR_NOT_INITIALIZED_CAMERA = 0x27;
	public static final int ERROR_NEED_SECURE_LOCK_TYPE = 0x28;
	public static final int ERROR_NOT_ALLOWED_UV_TO_KEY_GEN_ACCESS = 0x29; 
	public static final int ERROR_NOT_HW_UNAVAILABLE = 0x2A;
	public static final int ERROR_UNABLE_TO_PROCESS = 0x2B;
	public static final int ERROR_INVALID_HASH = 0x2C;


}
