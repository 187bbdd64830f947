package com.zennelor.nexsign.client.common_secure_lib.exception;

/**
 * Secure storage that could not be read or written.
 */
public class SecureStorageIOException extends RuntimeException {
    /**
     * Unchecked, so storage failures need no throws clause on their way up.
     */
    public SecureStorageIOException(String message) {
        super(message);
    }
}
