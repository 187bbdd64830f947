/*
 * Declares a sink that takes bytes from okio Buffers. It redeclares flush and close without the
 * IOException those JDK interfaces declare, and adds a timeout.
 */
package io.buffer;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    void write(Buffer buffer, long byteCount);

    @Override
    void flush();

    @Override
    void close();
    Timeout timeout();
}
