/*
 * Wraps java.util.zip Deflater and Inflater for zlib-format compression and decompression of whole
 * byte arrays in 1024-byte chunks; SbaBioTemplateManager.saveTemplate calls decompress on a
 * Base64url-decoded template.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 원격에서 사용하는 생체인식번호의 압축을 풀기 위한 클래스입니다.
 * */
public class CompressionUtil {

    public static byte[] compress(byte[] bytes) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(bytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);

        // finish marks the input complete, so deflate flushes all output and finished eventually
        // becomes true; without it the loop would not end.
        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            baos.write(buffer, 0, count);
        }
        baos.close();

        return baos.toByteArray();
    }

    public static byte[] decompress(byte[] bytes) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        // Initial capacity only; the stream grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);

        byte[] buffer = new byte[1024];
        // Stops at the end of the compressed stream; any bytes after it are not read.
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // 입력이 잘렸거나 비어 있으면 더 진행할 수 없으므로 중단합니다.
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("incomplete compressed data");
            }
            baos.write(buffer, 0, count);
        }
        baos.close();
        return baos.toByteArray();
    }

}
