/*
 * Keeps one static Spring MessageSource and resolves numeric error codes to US-locale messages by
 * looking up the code's decimal text, so code 1001 is looked up as "1001"; with no source set,
 * every lookup returns an empty string.
 */
package com.zennelor.nexsign.common;

import java.util.Locale;

import org.springframework.context.MessageSource;

public class ErrorCodeWrapper {
    private static MessageSource errorMessageSource;

    public static String getErrorMessage(int errorCode) {
        return getErrorMessage(errorCode, null);
    }

    public static String getErrorMessage(int errorCode, Object... arguments) {
        if (errorMessageSource != null) {
            return errorMessageSource.getMessage(String.valueOf(errorCode), arguments, Locale.US);
        } else {
            return "";
        }
    }

    public static MessageSource getErrorMessageSource() {
        return errorMessageSource;
    }

    public static void setErrorMessageSourceStatic(MessageSource messageSource) {
        errorMessageSource = messageSource;
    }

    /**
     * This instance setter writes the same static field, so calling it on any instance configures
     * lookups for all callers.
     */
    public void setErrorMessageSource(MessageSource messageSource) {
        setErrorMessageSourceStatic(messageSource);
    }

}
