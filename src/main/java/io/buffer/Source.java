/*
 * Declares a source that reads into okio Buffers, with a timeout and a close that declares no
 * exception.
 */
package io.buffer;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;

public interface Source extends Closeable {
    long read(Buffer buffer, long byteCount);

    Timeout timeout();

    @Override
    void close();
}
