package authenticator;

import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the blobs the security manager returns and checks the requests it is sent.
 * A blob is its total length, then length-prefixed fields: the result code first (0 is success),
 * then the data. Ints are 4 bytes, big-endian.
 */
public final class ResponseCodec {
    private static final int SIZE_OF_INT = Integer.BYTES;

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * 7 gives the bytes 00 00 00 07.
     */
    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(SIZE_OF_INT).putInt(value).array();
    }

    /**
     * Reads only the first four bytes. A shorter array throws BufferUnderflowException, and null
     * throws NullPointerException.
     */
    public static int readInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * Bytes 00 00 00 02 AA BB at offset 0 give {AA, BB}. An offset with fewer than four bytes left
     * throws IndexOutOfBoundsException from wrap.
     */
    public static byte[] readLengthPrefixed(byte[] buffer, int offset) {
        int length = ByteBuffer.wrap(buffer, offset, SIZE_OF_INT).getInt();
        int start = offset + SIZE_OF_INT;
        // The bounds are checked before copying, because copyOfRange would pad a too-long field
        // with zeros instead of failing.
        if (length < 0 || start + length > buffer.length) {
            throw new IndexOutOfBoundsException("field of " + length + " bytes at " + offset);
        }
        return Arrays.copyOfRange(buffer, start, start + length);
    }

    /**
     * The data fields of a blob, after its result code; null for an empty blob.
     */
    private static ArrayList<byte[]> fields(byte[] blob) throws SecurityMgrErrorException {
        if (isEmpty(blob)) {
            return null;
        }
        ArrayList<byte[]> fields = new ArrayList<>();
        // total is the end offset and counts its own 4 bytes. Result 0 plus one 2-byte field gives
        // 4 + (4 + 4) + (4 + 2) = 18. Bytes past total are not read.
        int total = readInt(blob);
        int offset = SIZE_OF_INT;
        while (offset < total) {
            byte[] field = readLengthPrefixed(blob, offset);
            fields.add(field);
            offset += SIZE_OF_INT + field.length;
        }
        // The first field is the result code. If total is 4 or less, no field was read and
        // remove(0) throws IndexOutOfBoundsException.
        int result = readInt(fields.remove(0));
        if (result != 0) {
            throw new SecurityMgrErrorException("Fail!!!, The security manager result is errorCode", result);
        }
        return fields;
    }

    public static byte[] decodeSecureBlob(byte[] blob) throws SecurityMgrErrorException {
        ArrayList<byte[]> fields = fields(blob);
        // Only the first data field is returned; a blob with no data field throws
        // IndexOutOfBoundsException.
        return fields == null ? null : fields.get(0);
    }

    public static byte[] decodeSecureData(byte[] blob) throws SecurityMgrErrorException {
        return decodeSecureBlob(blob);
    }

    public static ArrayList<byte[]> decodeBlockList(byte[] blob) throws SecurityMgrErrorException {
        return fields(blob);
    }

    public static int decodeSignCounter(byte[] blob) throws SecurityMgrErrorException {
        // The counter is the first four bytes of the first data field. An empty blob gives null
        // here, and readInt then throws NullPointerException.
        return readInt(decodeSecureBlob(blob));
    }

    /**
     * Fields: key ID, public key, sign counter, registration counter.
     */
    public static RegistrationInfoData decodeRegistrationInfo(byte[] blob) throws SecurityMgrErrorException {
        ArrayList<byte[]> fields = fields(blob);
        if (fields == null) {
            return null;
        }
        // Needs at least four data fields; the two counters are read as big-endian ints.
        return new RegistrationInfoData(fields.get(0), fields.get(1), readInt(fields.get(2)), readInt(fields.get(3)));
    }

    public static RegistrationInfoData decodeKeyInfo(byte[] blob) throws SecurityMgrErrorException {
        return decodeRegistrationInfo(blob);
    }

    public static RegistrationInfoData decodePkiKeyPairInfo(byte[] blob) throws SecurityMgrErrorException {
        return decodeRegistrationInfo(blob);
    }

    /**
     * A sign counter request names the namespace, a TA type and key id in range, the key and the
     * device's auth data.
     */
    public static boolean isValidVerification(String namespace, int taType, int keyId, byte[] regType,
                                              byte[] authData, byte[] chal, byte[] verSig) {
        // taType 0 to 2 and keyId 0 to 7 are accepted. A null namespace throws
        // NullPointerException rather than returning false.
        return !namespace.isEmpty() && taType >= 0 && taType < 3 && keyId >= 0 && keyId <= 7
                && !isEmpty(regType) && !isEmpty(authData);
    }

    /**
     * A signing request names the namespace, a TA type and key id in range, the data to sign and
     * the device's auth data; the key is named by authData, or absent for the attestation key.
     */
    public static boolean isValidRegistration(String namespace, int dtsMode, int taType, int keyId, byte[] verSig,
                                              byte[] authData, byte[] regType, byte[] chal, byte[] deviceAuthData,
                                              byte[] pin) {
        return !namespace.isEmpty() && taType >= 0 && taType < 3 && keyId >= 0 && keyId <= 7
                && !isEmpty(regType) && !isEmpty(deviceAuthData);
    }
}
