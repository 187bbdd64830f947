package seal.protocol;

import codec.Base64Codec;
import exceptions.MessageDecodingException;
import exceptions.NullInputException;
import exceptions.UnsupportedVersionException;

import java.math.BigInteger;

/**
 * CipherMessage is SEAL protocol CipherMessage(0x11).
 *
 * <br>
 *
 * [CipherMessage format]:<br>
 * 1byte: type(0x11)<br>
 * 1byte: code (protocol version)<br>
 * 1byte: cipher.length<br>
 * Nbytes: cipher value<br>
 * Nbytes: payload (all remaining bytes)<br>
 */
public final class CipherMessage extends ProtocolMessage {

  public byte[] cipher;
  public byte[] payload;

  public CipherMessage(String messageBase64) throws
      MessageDecodingException, NullInputException, UnsupportedVersionException {
    super(messageBase64);
  }

  @Override
  public byte getType() {
    return 17;
  }

  @Override
  public void parseBody() {
    int index = 2;
    int len;
    // A message of type and code only is accepted, and cipher and payload stay null.
    if (this.data.length == 2) {
      return;
    }

    // The cipher length is one unsigned byte (0 to 255). Everything after the cipher is payload,
    // possibly empty.
    len = ((int) data[index]) & 0xff;
    index++;
    cipher = new byte[len];
    System.arraycopy(data, index, cipher, 0, len);
    index += cipher.length;

    len = data.length - index;
    payload = new byte[len];
    System.arraycopy(data, index, payload, 0, len);
  }

  @Override
  public String encode() {
    if (data == null) {
      // Both parts are needed for a full message. Otherwise only the 2-byte header is written,
      // which parseBody reads back as "no cipher".
      if (cipher != null && payload != null) {
        byte[][] parts = new byte[][]{this.cipher};
        buildMessage(getCode(), parts, payload);
      } else {
        data = new byte[2];
        data[0] = getType();
        data[1] = getCode();
      }
    }
    return Base64Codec.encode(data, false);
  }


  /**
   * Return the cipher value.
   *
   * @return the cipher value (BigInteger), or {@code null} if there is none
   */
  public BigInteger getCipherValue() {
    if (cipher == null) {
      return null;
    }
    // Signum 1 reads the bytes as an unsigned big-endian number, so a leading 0xFF byte does not
    // make the value negative.
    return new BigInteger(1, cipher);
  }

  /**
   * Return the payload value.
   *
   * @return the payload value (byte array)
   */
  public byte[] getPayload() {
    // This returns the internal array, not a copy.
    return payload;
  }

}
