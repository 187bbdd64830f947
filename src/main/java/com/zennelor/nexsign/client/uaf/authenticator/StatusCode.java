/*
 * Defines the UAF command status codes as short constants and maps codes to their constant names.
 * stringValueOf and contains read that map and treat a null code and an unregistered code alike.
 * The class cannot be instantiated.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Known UAF status codes
 * 
 */
public final class StatusCode {

	public static final short UAF_CMD_STATUS_OK = 0x00;
	public static final short UAF_CMD_STATUS_ERR_UNKNOWN = 0x01;
	public static final short UAF_CMD_STATUS_ACCESS_DENIED = 0x02;
	public static final short UAF_CMD_STATUS_USER_NOT_ENROLLED = 0x03;
	public static final short UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT = 0x04;
	public static final short UAF_CMD_STATUS_USER_CANCELLED = 0x05;
	public static final short UAF_CMD_STATUS_CMD_NOT_SUPPORTED = 0x06;
	public static final short UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED = 0x07;
	public static final short UAF_CMD_STATUS_SECURITY_REQUIREMENTS_NOT_ACCEPTED = 0x08;

	/**
	 * Filled once in the static block and only read after that; keys are boxed Short values.
	 */
	private static Map<Short, String> sStatusCode = new HashMap<Short, String>();

	static {
		sStatusCode.put(UAF_CMD_STATUS_OK, "UAF_CMD_STATUS_OK");
		sStatusCode.put(UAF_CMD_STATUS_ERR_UNKNOWN, "UAF_CMD_STATUS_ERR_UNKNOWN");
		sStatusCode.put(UAF_CMD_STATUS_ACCESS_DENIED, "UAF_CMD_STATUS_ACCESS_DENIED");
		sStatusCode.put(UAF_CMD_STATUS_USER_NOT_ENROLLED, "UAF_CMD_STATUS_USER_NOT_ENROLLED");
		sStatusCode.put(UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT,
				"UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT");
		sStatusCode.put(UAF_CMD_STATUS_USER_CANCELLED, "UAF_CMD_STATUS_USER_CANCELLED");
		sStatusCode.put(UAF_CMD_STATUS_CMD_NOT_SUPPORTED, "UAF_CMD_STATUS_CMD_NOT_SUPPORTED");
		sStatusCode.put(UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED, "UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED");
	}

	private StatusCode() {
		// Throwing here stops instantiation even through reflection.
		throw new AssertionError();
	}

	/**
	 * Return a string value of the status code
	 * 
	 * @param errorCode
	 * @return status code string, if errorCode is not valid, return empty string
	 */
	public static String stringValueOf(final Short errorCode) {
		// For example, (short) 5 gives "UAF_CMD_STATUS_USER_CANCELLED", while null or 0x20 gives
		// an empty string.
		return errorCode == null || !contains(errorCode) ? "" : sStatusCode.get(errorCode);
	}

	public static boolean contains(final Short errorCode) {
		// A null code returns false without a map lookup.
		return errorCode != null && sStatusCode.containsKey(errorCode);
	}
}
