/*
 * Declares a byte source that is also a Source and a ReadableByteChannel, with typed reads of
 * bytes, shorts, ints, longs, strings and lines. Most fixed-length reads declare EOFException.
 * exhausted, request, peek, skip, select, readAll, readString and the no-argument readByteString
 * and readByteArray do not.
 */
package io.buffer;

import okio.Buffer;
import okio.ByteString;
import okio.Options;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends ReadableByteChannel, Source {
    boolean exhausted();

    Buffer getBuffer();

    BufferedSource peek();

    InputStream inputStream();

    byte readByte() throws EOFException;

    short readShort() throws EOFException;

    String readUtf8(long byteCount) throws EOFException;

    ByteString readByteString();

    ByteString readByteString(long byteCount) throws EOFException;

    byte[] readByteArray();
    int select(Options options);

    int readInt() throws EOFException;

    /**
     * require reports a shortfall only by declaring EOFException. request returns a boolean for
     * the same byteCount, so callers choose between an exception and a check.
     */
    void require(long byteCount) throws EOFException;

    short readShortLe() throws EOFException;

    void skip(long byteCount);

    String readUtf8Line() throws EOFException;

    int readIntLe() throws EOFException;

    long readDecimalLong() throws EOFException;

    long readAll(Sink sink);
    void readFully(Buffer sink, long byteCount) throws EOFException;

    String readUtf8LineStrict(long limit) throws EOFException;

    boolean request(long byteCount);

    byte[] readByteArrayOfLength(long byteCount) throws EOFException;

    long readLongLe() throws EOFException;

    String readString(Charset charset);

    long readLong() throws EOFException;

    long readHexadecimalLong() throws EOFException;

    void readFully(byte[] sink) throws EOFException;
}
