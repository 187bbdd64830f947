/*
 * Checks the UAF TLV codec byte by byte. Each test builds values with the encoder or the typed
 * v1tlv classes, compares the bytes with expected hex, and parses them back to check fields and
 * round trips. Cases cover a plain tag, an empty value in last position, an extension carrying a
 * SecAssertionExt, and a KRD inside a registration assertion. hex accepts spaces, so expected
 * bytes can be grouped per TLV.
 */
package com.zennelor.nexsign.spec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.Aaid;
import com.zennelor.nexsign.spec.uaf.v1tlv.AssertionInfo;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationBasicSurrogate;
import com.zennelor.nexsign.spec.uaf.v1tlv.Counters;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;
import com.zennelor.nexsign.spec.uaf.v1tlv.FinalChallenge;
import com.zennelor.nexsign.spec.uaf.v1tlv.KeyId;
import com.zennelor.nexsign.spec.uaf.v1tlv.Krd;
import com.zennelor.nexsign.spec.uaf.v1tlv.PubKey;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.Signature;
import com.zennelor.nexsign.spec.uaf.v1tlv.ext.SecAssertionExt;

import org.junit.Test;

public class TlvTest {
    static byte[] hex(String s) {
        return BaseEncoding.base16().decode(s.replace(" ", ""));
    }

    @Test
    public void encoderAndDecoderAgree() {
        byte[] aaid = TlvEncoder.newEncoder((short) 0x2E0B).putBytes("ABCD#1234".getBytes()).encode();
        // Tag and length are little-endian: 0x2E0B gives 0B 2E, length 9 gives 09 00, then the
        // nine bytes of "ABCD#1234".
        assertArrayEquals(hex("0B2E0900414243442331323334"), aaid);
        Tlv tlv = Tlv.newTlv(aaid);
        assertEquals(0x2E0B, tlv.getTag());
        assertEquals("ABCD#1234", new String(tlv.getValue()));
        assertFalse(tlv.isComposite());
        assertTrue(tlv.isCritical());
        // Parsing under the wrong tag 0x2E09 throws. An 8-byte AAID without '#' is also rejected.
        assertThrows(IllegalStateException.class, () -> Tlv.newTlv((short) 0x2E09, aaid));
        assertThrows(IllegalStateException.class, () -> new Aaid().setValue("ABCD1234".getBytes()).encode());
    }

    @Test
    public void anEmptyValueInLastPositionRoundTrips() {
        byte[] encoded = new Extension2().setValue(new ExtensionId().setValue("x".getBytes()),
                new ExtensionData().setValue(new byte[0])).encode();
        // Outer tag 0x3E12 with length 9 holds the id TLV (4 header bytes plus "x") and the data
        // TLV (4 header bytes, length 0).
        assertArrayEquals(hex("123E0900132E010078142E0000"), encoded);
        // Parsing and re-encoding must keep the zero-length last value, not drop it.
        assertArrayEquals(encoded, new Extension2(encoded).encode());
    }

    @Test
    public void aSecExtensionIsReadBackFromItsExtension() {
        SecAssertionExt written = new SecAssertionExt((short) 2);
        Extension2 extension = new Extension2(new Extension2().setValue(new ExtensionId().setValue("EXT_53D5_FID".getBytes()),
                new ExtensionData().setValue(written.encode())).encode());
        // The extension is encoded under id "EXT_53D5_FID" and parsed again; reading the
        // SecAssertionExt back from it must give the same encoded list.
        assertEquals(written.getEncodedViList(), new SecAssertionExt(extension).getEncodedViList());
    }

    @Test
    public void krdAndRegAssertionAreBuiltAndReadBack() {
        // Encodes as 00 01, 01, 01 00, 00 01, the seven bytes of the 0E2E0700 TLV.
        AssertionInfo info = new AssertionInfo().setValue((short) 0x0100, (byte) 1, (short) 1, (short) 0x0100);
        Krd krd = new Krd().setValue(new Aaid().setValue("ABCD#1234".getBytes()), info,
                new FinalChallenge().setValue(hex("01020304")), new KeyId().setValue(hex("0909")),
                new Counters().setValue(0, 1), new PubKey().setValue(hex("0405")));
        // KRD length 0x38 = 56, the sum of its children: 13 + 11 + 8 + 6 + 12 + 6.
        assertArrayEquals(hex("033E3800 0B2E0900414243442331323334 0E2E070000010101000001 0A2E040001020304"
                + " 092E02000909 0D2E08000000000001000000 0C2E02000405"), krd.encode());

        byte[] assertion = new RegAssertion().setValue(krd,
                new AttestationBasicSurrogate().setValue(new Signature().setValue(hex("01")))).encode();
        RegAssertion read = new RegAssertion(assertion);
        // The surrogate attestation's type is 0x3E08.
        assertEquals(0x3E08, read.getAttestationType());
        assertEquals("ABCD#1234", read.getKrd().getAaid());
        // Key id 09 09 is base64url "CQk" without padding; the public key 04 05 is "BAU".
        assertEquals("CQk", read.getKrd().getEncodedKeyId());
        assertEquals("BAU", read.getKrd().getEncodedPublicKey());
        // The registration counter is the second Counters value, 1.
        assertEquals(1, read.getKrd().getRegCounter());
        // Re-encoding the parsed assertion must reproduce the original bytes exactly.
        assertArrayEquals(assertion, read.encode());
    }
}
