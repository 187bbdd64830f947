/*
 * Provides static factories that build Sinks and Sources over output or input streams, files and
 * sockets by delegating to JvmOkio. BufferedOkio wraps them in buffered forms or supplies a
 * blackhole sink. Only the two socket overloads declare IOException.
 */
package io.buffer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SinkSourceKt {
    public static final Sink sink(OutputStream outputStream) {
        return JvmOkio.sink(outputStream);
    }

    public static final Sink sink(File file) {
        return JvmOkio.sink(file);
    }

    public static final Sink sink(File file, boolean append) {
        return JvmOkio.sink(file, append);
    }

    public static final Sink sink(Socket socket) throws IOException {
        return JvmOkio.sink(socket);
    }

    public static final Sink blackhole() {
        return BufferedOkio.blackhole();
    }

    public static final BufferedSink buffer(Sink sink) {
        return BufferedOkio.buffer(sink);
    }

    public static final Source source(InputStream inputStream) {
        return JvmOkio.source(inputStream);
    }

    public static final Source source(File file) {
        return JvmOkio.source(file);
    }

    public static final Source source(Socket socket) throws IOException {
        return JvmOkio.source(socket);
    }

    public static final BufferedSource buffer(Source source) {
        return BufferedOkio.buffer(source);
    }

    /**
     * Only forwards the AssertionError to JvmOkio, where the check itself is made.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError error) {
        return JvmOkio.isAndroidGetsocknameError(error);
    }

    /**
     * Passes mask and marker unchanged to JvmOkio.sink$default and adds no handling of its own.
     */
    public static Sink sink$default(File file, boolean append, int mask, Object marker) {
        return JvmOkio.sink$default(file, append, mask, marker);
    }
}
