package com.zennelor.nexsign.client.uma.devkit.security.seal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.zennelor.nexsign.client.uma.devkit.R;

import codec.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import seal.protocol.MultiCipherMessage;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class SealTest {
    private final Application context = Device.boot();
    private final SecureRandom random = new SecureRandom();

    @Test
    public void sealsTheRequestAndOpensTheReply() throws Exception {
        // As shipped, the seal id is "empty": no seal is configured.
        assertFalse(SealObjWrapper.newInstance(context).initSeal());

        // A seal file for id "AB" whose elements are g^s1 and g^s2, so the server's secret is s1 + s2.
        BigInteger n = BigInteger.probablePrime(1024, random);
        // n is a 1024-bit prime, so every value mod n fits the 128 bytes that fixed writes. s1 and
        // s2 are 160 bits each.
        BigInteger g = BigInteger.valueOf(2);
        BigInteger s1 = new BigInteger(160, random);
        BigInteger s2 = new BigInteger(160, random);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(fixed(n));
        file.write(fixed(g));
        // Each element is two header bytes, the second being its letter of the id, followed by its
        // 128-byte value. Their order gives the id "AB".
        file.write(new byte[]{11, 'A'});
        file.write(fixed(g.modPow(s1, n)));
        file.write(new byte[]{12, 'B'});
        file.write(fixed(g.modPow(s2, n)));
        Files.write(Paths.get(context.getApplicationInfo().dataDir, "nexsign-local-s1.bin"), file.toByteArray());

        // A deployment configures its seal id as the resource's value.
        Context configured = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                Resources resources = context.getResources();
                return new Resources(context.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the seal id is swapped; every other resource comes from the real
                        // context.
                        return id == R.string.nexsign_uma_s1_id ? "AB" : super.getString(id);
                    }
                };
            }
        };
        SealObjWrapper wrapper = SealObjWrapper.newInstance(configured);
        assertTrue(wrapper.initSeal());
        String body = "{\"uafResponse\":\"x\"}";

        MultiCipherMessage request = new MultiCipherMessage();
        request.data = Base64Codec.decode(wrapper.enc(body, null));
        request.validate();
        request.parse();
        // Code 2 with no cipherInfos is the form with a single cipherInfo, which the server opens
        // below.
        assertEquals(2, request.getCode());
        assertNull(request.cipherInfos);
        // The server opens it: C = A^s, the nonce is B xor C, and the body is sealed under the nonce.
        BigInteger a = new BigInteger(1, request.cipher1);
        // The elements are g^s1 and g^s2, so their product is g^(s1 + s2), and A raised to s1 + s2
        // gives the client's C.
        BigInteger c = a.modPow(s1.add(s2), n);
        BigInteger nonce = new BigInteger(request.cipher2).xor(c);
        assertEquals(body, new String(wrapper.seal.hashWith(nonce.toByteArray(), request.cipherInfo), UTF_8));

        // It replies with cipher3 = g^b and the server id and reply sealed under a key that needs S = A^b = cipher3^a.
        BigInteger b = new BigInteger(160, random);
        BigInteger cipher3 = g.modPow(b, n);
        // Order matters: id, cipher1, cipher2, cipher3, C, then S. The client must concatenate the
        // same values in the same order to reach this key.
        byte[] key = wrapper.seal.concatAll(new byte[][]{"AB".getBytes(UTF_8), request.cipher1, request.cipher2,
                cipher3.toByteArray(), c.toByteArray(), a.modPow(b, n).toByteArray()});
        String answer = "{\"statusCode\":\"1200\"}";
        // The sealed reply starts with the server id "AB"; dec returns only what follows it.
        byte[] payload = wrapper.seal.hashWith(key, ("AB" + answer).getBytes(UTF_8));

        byte[] corrupt = payload.clone();
        // One flipped bit makes dec return null rather than throw.
        corrupt[0] ^= 1;
        assertNull(wrapper.dec(reply(cipher3, corrupt)));
        assertEquals(answer, wrapper.dec(reply(cipher3, payload)));
    }

    /** A CipherMessage: type 0x11, version 2, the cipher's length and bytes, then the payload. */
    private static String reply(BigInteger cipher3, byte[] payload) {
        byte[] cipher = fixed(cipher3);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(17);
        out.write(2);
        // The length takes one byte: 128 is written as 0x80, and a cipher longer than 255 bytes
        // cannot be framed this way.
        out.write(cipher.length);
        out.write(cipher, 0, cipher.length);
        out.write(payload, 0, payload.length);
        return Base64Codec.encode(out.toByteArray(), false);
    }

    /** A value below 2^1024 as the 128 big-endian bytes a seal file holds. */
    private static byte[] fixed(BigInteger value) {
        // Setting bit 1024 makes toByteArray always 129 bytes with a leading 0x01, which is
        // dropped, so leading zero bytes are kept. For 5 this gives 127 zero bytes, then 0x05. A
        // value of 2^1024 or more gives wrong bytes.
        return Arrays.copyOfRange(value.setBit(1024).toByteArray(), 1, 129);
    }
}
