/*
 * Declares an empty final class, with no fields, methods or explicit constructor.
 */
package io.buffer;

public final class ByteStringUtil {
}
