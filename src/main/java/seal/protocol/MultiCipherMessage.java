package seal.protocol;

import codec.Base64Codec;
import errors.IllegalParameterException;

import java.math.BigInteger;

/**
 * MultiCipherMessage is SEAL protocol MultiCipherMessage(0x10).
 *
 * <br>
 *
 * [MultiCipherMessage format]:<br>
 * 1byte: type(0x10)<br>
 * 1byte: code (protocol version)<br>
 * 1byte: cipher1.length<br>
 * Nbytes: cipher1 value<br>
 * 1byte: cipher2.length<br>
 * Nbytes: cipher2 value<br>
 * -----------------------<br>
 * 1byte: 0x01 (length of the count part)<br>
 * 1byte: cipherInfos count(0~255)<br>
 *   If the count>0, continue below<br>
 * 1byte: cipherInfos[0].length<br>
 * Nbytes: cipherInfos[0] value<br>
 * --<br>
 * 1byte: cipherInfos[last].length<br>
 * Nbytes: cipherInfos[last] value<br>
 * Nbytes: cipherInfo (all remaining bytes)<br>
 */
public final class MultiCipherMessage extends ProtocolMessage {

  public byte[] cipher1;
  public byte[] cipher2;
  public byte[][] cipherInfos;
  public byte[] cipherInfo;

  public MultiCipherMessage() {}

  @Override
  public byte getType() {
    return 16;
  }

  @Override
  public void parseBody() {
    // Bytes 0 and 1 are the type and code, already checked by validate(). The body starts at index
    // 2.
    int index = 2;

    int len;

    // Length bytes are read unsigned, so each part holds 0 to 255 bytes. A length running past the
    // end makes arraycopy throw, and parse() turns that into a MessageDecodingException.
    len = ((int) data[index]) & 0xff;
    index++;
    cipher1 = new byte[len];
    System.arraycopy(data, index, cipher1, 0, len);
    index += cipher1.length;

    len = ((int) data[index]) & 0xff;
    index++;
    cipher2 = new byte[len];
    System.arraycopy(data, index, cipher2, 0, len);
    index += cipher2.length;

    // The next section from here is CipherInfos.
    // Skip the length byte of the one-byte count part.
    index++;
    // If the count is 0, there are no cipher infos
    len = ((int) data[index]) & 0xff;
    index++;
    // With a count of 0, cipherInfos stays null. This is the same state encode() treats as "no
    // infos".
    if (len != 0) {
      cipherInfos = new byte[len][];
      for (int i = 0; i < cipherInfos.length; i++) {
        len = ((int) data[index]) & 0xff;
        index++;
        cipherInfos[i] = new byte[len];
        System.arraycopy(data, index, cipherInfos[i], 0, len);
        index += cipherInfos[i].length;
      }
    }

    // The rest of the message is the cipherInfo
    len = data.length - index;
    cipherInfo = new byte[len];
    System.arraycopy(data, index, cipherInfo, 0, len);
  }

  @Override
  public String encode() {
    // Without all three required parts, the result is an empty string, not a message.
    if (cipher1 == null || cipher2 == null || cipherInfo == null) {
      return "";
    }

    // Once data is set, whether parsed or encoded earlier, it is reused as is. Later setter calls
    // do not change the output.
    if (data == null) {
      byte[][] parts;
      if (cipherInfos != null) {
        // There are three fixed parts plus one per info; two infos give 5 parts.
        parts = new byte[cipherInfos.length + 3][];
      } else {
        parts = new byte[3][];
      }

      int i = 0;

      parts[i] = cipher1;
      i++;
      parts[i] = cipher2;
      i++;
      // The count goes in as a one-byte part, so build() writes 0x01 before it. That is the
      // "length of the count part" in the format.
      byte[] cipherInfosLen = new byte[1];
      parts[i] = cipherInfosLen;
      i++;

      if (cipherInfos != null) {
        // The count keeps only the low byte, so 256 infos are written as a count of 0.
        cipherInfosLen[0] = (byte) ((cipherInfos.length) & 0xff);

        for (int j = 0; j < cipherInfos.length; j++, i++) {
          parts[i] = cipherInfos[j];
        }
      } else {
        // a count of 0 means no cipher infos follow
        cipherInfosLen[0] = 0;
      }

      // cipherInfo is appended without a length, which is why it must come last.
      buildMessage(getCode(), parts, cipherInfo);
    }

    return Base64Codec.encode(data, false);
  }

  /**
   * This is a required method.<br>
   * Set cipher1.
   *
   * @param v the cipher1 value (byte array)
   * @throws IllegalParameterException if parameter 'v' is invalid.
   */
  public void setCipher1(byte[] v) {
    if (v == null) {
      throw new IllegalParameterException("cipher1 is null.");
    }
    if (v.length == 0) {
      throw new IllegalParameterException("cipher1.length is 0.");
    }
    this.cipher1 = v;
  }

  /**
   * This is a required method.<br>
   * Set cipher2.
   *
   * @param v the cipher2 value (BigInteger)
   * @throws IllegalParameterException if parameter 'v' is invalid.
   */
  public void setCipher2(BigInteger v) {
    if (v == null) {
      throw new IllegalParameterException("cipher2 is null.");
    }
    // toByteArray is two's complement and may add a leading zero byte. For example, 255 becomes 00
    // FF. Zero gives a single 00 byte, so this part is never empty.
    this.cipher2 = v.toByteArray();
  }

  /**
   * This is optional method.<br>
   * Set cipher infos.
   *
   * @param v the cipherInfos value (byte arrays)
   */
  public void setCipherInfos(byte[][] v) {
    // This is optional; null is encoded as a count of 0.
    this.cipherInfos = v;
  }

  /**
   * This is a required method.<br>
   * Set cipher info.<br>
   *
   * @param v the cipherInfo value (byte array)
   */
  public void setCipherInfo(byte[] v) {
    if (v != null) {
      if (v.length == 0) {
        throw new IllegalParameterException("cipherInfo.length is 0.");
      }
    } else {
      throw new IllegalParameterException("cipherInfo is null.");
    }
    this.cipherInfo = v;
  }
}
