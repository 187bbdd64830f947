/*
 * Adapts okio's stream, file and socket sinks and sources to this package's Sink and Source
 * interfaces. wrap goes from okio to the package types and turns each IOException into an
 * UncheckedIOException. unwrap goes the other way, so a package Sink or Source can be given to
 * okio, for example to Okio.buffer. timeout is passed straight through in both directions.
 */
package io.buffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

import okio.Buffer;
import okio.Okio;
import okio.Timeout;

/**
 * okio's stream, file and socket sinks and sources, seen through this package's interfaces.
 */
final class JvmOkio {
    static Sink sink(OutputStream outputStream) {
        return wrap(Okio.sink(outputStream));
    }

    static Sink sink(File file) {
        return sink(file, false);
    }

    static Sink sink(File file, boolean append) {
        try {
            // Without append, the file is opened for writing from the start; with append, okio's
            // appending sink adds to the end.
            return wrap(append ? Okio.appendingSink(file) : Okio.sink(file));
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is reported as an UncheckedIOException that wraps the
            // FileNotFoundException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The socket variants keep IOException, because okio declares it for sockets.
     */
    static Sink sink(Socket socket) throws IOException {
        return wrap(Okio.sink(socket));
    }

    static Source source(InputStream inputStream) {
        return wrap(Okio.source(inputStream));
    }

    static Source source(File file) {
        try {
            return wrap(Okio.source(file));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Source source(Socket socket) throws IOException {
        return wrap(Okio.source(socket));
    }

    /**
     * Android's getsockname fails with an AssertionError that wraps the real cause.
     */
    static boolean isAndroidGetsocknameError(AssertionError error) {
        // Both checks must hold: there must be a cause, and the message must contain the text. An
        // AssertionError without a cause never matches.
        return error.getCause() != null && error.getMessage() != null
                && error.getMessage().contains("getsockname failed");
    }

    /**
     * Bit 0 of the mask says that append was not given, and so is false.
     */
    static Sink sink$default(File file, boolean append, int mask, Object marker) {
        // For example, mask 1 with append true opens the file from the start, while mask 0 with
        // append true appends.
        return sink(file, (mask & 1) == 0 && append);
    }

    /**
     * Each call is passed to the okio sink, and only IOException is converted.
     */
    static Sink wrap(okio.Sink sink) {
        return new Sink() {
            @Override
            public void write(Buffer buffer, long byteCount) {
                try {
                    sink.write(buffer, byteCount);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void flush() {
                try {
                    sink.flush();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void close() {
                try {
                    sink.close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public Timeout timeout() {
                return sink.timeout();
            }
        };
    }

    static Source wrap(okio.Source source) {
        return new Source() {
            @Override
            public long read(Buffer buffer, long byteCount) {
                try {
                    return source.read(buffer, byteCount);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() {
                try {
                    source.close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    /**
     * The package Sink's methods declare no checked exceptions, so they are called directly. An
     * UncheckedIOException thrown by them leaves these okio methods unchanged.
     */
    static okio.Sink unwrap(Sink sink) {
        return new okio.Sink() {
            @Override
            public void write(Buffer buffer, long byteCount) {
                sink.write(buffer, byteCount);
            }

            @Override
            public void flush() {
                sink.flush();
            }

            @Override
            public Timeout timeout() {
                return sink.timeout();
            }

            @Override
            public void close() {
                sink.close();
            }
        };
    }

    static okio.Source unwrap(Source source) {
        return new okio.Source() {
            @Override
            public long read(Buffer buffer, long byteCount) {
                return source.read(buffer, byteCount);
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() {
                source.close();
            }
        };
    }
}
