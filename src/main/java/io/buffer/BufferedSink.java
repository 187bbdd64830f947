/*
 * Declares a byte sink that is also a Sink and a WritableByteChannel. Every write, writeXxx and
 * emit method except writeAll returns a BufferedSink, so calls can be chained. getBuffer returns
 * an okio Buffer.
 */
package io.buffer;

import okio.Buffer;
import okio.ByteString;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    OutputStream outputStream();
    BufferedSink write(byte[] source);
    BufferedSink write(byte[] source, int offset, int byteCount);
    long writeAll(Source source);
    @Override
    void flush();
    BufferedSink writeByteString(ByteString byteString);
    BufferedSink emit();
    BufferedSink writeUtf8(String string);
    BufferedSink writeShort(int shortValue);
    BufferedSink writeInt(int intValue);
    BufferedSink emitCompleteSegments();
    BufferedSink writeByte(int byteValue);
    BufferedSink writeDecimalLong(long value);
    BufferedSink writeHexadecimalLong(long value);
    Buffer getBuffer();

}
