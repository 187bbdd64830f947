/*
 * Lists HTTP status codes as int constants and builds a lookup from each code to its constant's
 * name at class load. The static block reads each int field whose name starts with HTTP_ by
 * reflection. Adding a constant is therefore enough for contains and stringValueOf to know it.
 * Only the listed codes are known, so 418 or 306 are not found.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP status code numbers and their String values.
 */
public final class HttpStatusCode {
    public static final int HTTP_CONTINUE = 100;
    public static final int HTTP_SWITCHING_PROTOCOLS = 101;
    public static final int HTTP_PROCESSING = 102;
    public static final int HTTP_OK = 200;
    public static final int HTTP_CREATED = 201;
    public static final int HTTP_ACCEPTED = 202;
    public static final int HTTP_NON_AUTHORITATIVE_INFORMATION = 203;
    public static final int HTTP_NO_CONTENT = 204;
    public static final int HTTP_RESET_CONTENT = 205;
    public static final int HTTP_PARTIAL_CONTENT = 206;
    public static final int HTTP_MULTI_STATUS = 207;
    public static final int HTTP_MULTIPLE_CHOICES = 300;
    public static final int HTTP_MOVED_PERMANENTLY = 301;
    public static final int HTTP_MOVED_TEMPORARILY = 302;
    public static final int HTTP_SEE_OTHER = 303;
    public static final int HTTP_NOT_MODIFIED = 304;
    public static final int HTTP_USE_PROXY = 305;
    public static final int HTTP_TEMPORARY_REDIRECT = 307;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_PAYMENT_REQUIRED = 402;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_NOT_ACCEPTABLE = 406;
    public static final int HTTP_PROXY_AUTHENTICATION_REQUIRED = 407;
    public static final int HTTP_REQUEST_TIMEOUT = 408;
    public static final int HTTP_CONFLICT = 409;
    public static final int HTTP_GONE = 410;
    public static final int HTTP_LENGTH_REQUIRED = 411;
    public static final int HTTP_PRECONDITION_FAILED = 412;
    public static final int HTTP_REQUEST_TOO_LONG = 413;
    public static final int HTTP_REQUEST_URI_TOO_LONG = 414;
    public static final int HTTP_UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    public static final int HTTP_EXPECTATION_FAILED = 417;
    public static final int HTTP_INSUFFICIENT_SPACE_ON_RESOURCE = 419;
    public static final int HTTP_METHOD_FAILURE = 420;
    public static final int HTTP_UNPROCESSABLE_ENTITY = 422;
    public static final int HTTP_LOCKED = 423;
    public static final int HTTP_FAILED_DEPENDENCY = 424;
    public static final int HTTP_INTERNAL_SERVER_ERROR = 500;
    public static final int HTTP_NOT_IMPLEMENTED = 501;
    public static final int HTTP_BAD_GATEWAY = 502;
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;
    public static final int HTTP_GATEWAY_TIMEOUT = 504;
    public static final int HTTP_HTTP_VERSION_NOT_SUPPORTED = 505;
    public static final int HTTP_INSUFFICIENT_STORAGE = 507;
    /**
     * Filled only by the static block and read afterwards. Its own name lacks the HTTP_ prefix, so
     * the scan passes over it.
     */
    private static Map<Integer, String> sHttpStatusCode = new HashMap<>();

    static {
        Field[] fields = HttpStatusCode.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().startsWith("HTTP_")) {
                // Guards getInt against a prefixed field of another type, which it could not read
                // as an int.
                if ("int".equals(field.getType().getName())) {
                    try {
                        // The field is static, so the object passed to getInt is ignored. All
                        // listed values differ, so no name replaces another; with a duplicate, the
                        // surviving name would depend on the order reflection returns, which is
                        // not fixed.
                        sHttpStatusCode.put(field.getInt(field), field.getName());
                    } catch (IllegalAccessException e) {
                        // An exception from a static initializer reaches callers as
                        // ExceptionInInitializerError, after which the class cannot be used.
                        throw new IllegalStateException(
                                "Reflection error on field.getInt for field:" + field, e);
                    }
                }
            }
        }
    }

    /**
     * Throwing blocks even reflective instantiation.
     */
    private HttpStatusCode() {
        throw new AssertionError();
    }

    /**
     * Check that the given statusCode contained in this class.
     *
     * @param statusCode statusCode to check
     * @return true : statusCode is contained in this class.<br>
     * false : statusCode is NOT contained in this class.
     */
    public static boolean contains(Integer statusCode) {
        // Null gives false without reaching the map.
        return statusCode != null && sHttpStatusCode.containsKey(statusCode);
    }

    /**
     * Get the field name of the given statusCode.
     *
     * @param statusCode statusCode
     * @return the field name of the given statusCode
     */
    public static String stringValueOf(Integer statusCode) {
        // Never returns null: 404 gives HTTP_NOT_FOUND, while null or an unlisted code such as 418
        // gives an empty string.
        return (statusCode == null || !contains(statusCode)) ?
                "" : sHttpStatusCode.get(statusCode);
    }

}
