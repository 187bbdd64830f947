/*
 * Base for SEAL binary messages, each framed as a type byte, a version byte and a body. The
 * decoding constructor Base64-decodes the text, and validate checks the length, type and version
 * before parse hands off to the subclass's parseBody. Encoders instead call buildMessage to fill
 * data from length-prefixed parts.
 */
package seal.protocol;

import codec.Base64Codec;
import exceptions.MessageDecodingException;
import exceptions.NullInputException;
import exceptions.UnsupportedVersionException;

import java.util.Arrays;

/**
 * ProtocolMessage represents "protocol" message.
 */
public abstract class ProtocolMessage {

  public byte[] data;
  public byte code;

  public ProtocolMessage() {
  }

  public ProtocolMessage(String data)
      throws MessageDecodingException, NullInputException, UnsupportedVersionException {
    if (data == null) {
      throw new NullInputException("base64String is null.");
    }
    try {
      this.data = Base64Codec.decode(data);
    } catch (NegativeArraySizeException ex) {
      throw new MessageDecodingException("base64 decoding failed.");
    }
    validate();
    parse();
  }

  public abstract byte getType();

  public abstract void parseBody();

  public abstract String encode();

  public void buildMessage(byte code, byte[][] parts, byte[] extData) {
    build(code, parts, extData);
  }

  public byte getCode() {
    // An explicitly set nonzero code wins, then a nonzero version byte from decoded data, and
    // otherwise version 2. For example, code 0 with data {0x11, 1} returns 1.
    if ((code & 0xff) > 0) {
      return code;
    }
    byte ret;
    if (data != null && data.length >= 2 && data[1] != 0) {
      ret = data[1];
    } else {
      ret = 2;
    }
    return ret;
  }

  public final void build(byte code, byte[][] parts, byte[] extData) {
    // Length is the two header bytes plus one length byte per part, the part contents and extData.
    // For example, parts {ab, c} with extData d give 2+2+3+1=8 bytes: type, code, 2, a, b, 1, c,
    // d.
    int len = 2;
    if (parts != null) {
      len += parts.length;
      for (int i = 0; i < parts.length; i++) {
        if (parts[i] != null) {
          len += parts[i].length;
        }
      }
    }
    if (extData != null) {
      len += extData.length;
    }
    data = new byte[len];
    data[0] = (byte) ((getType()) & 0xff);
    data[1] = code;
    int index = 2;
    if (parts != null) {
      for (int i = 0; i < parts.length; i++) {
        // A null part still takes a slot and is written as length 0 with no content.
        if (parts[i] == null) {
          data[index] = (byte) 0;
          index++;
        } else {
          data[index] = (byte) ((parts[i].length) & 0xff);
          index++;
          System.arraycopy(parts[i], 0, data, index, parts[i].length);
          index += parts[i].length;
        }
      }
    }
    if (extData != null) {
      System.arraycopy(extData, 0, data, index, extData.length);
    }
  }

  public final void parse() throws MessageDecodingException {
    try {
      parseBody();
    } catch (IndexOutOfBoundsException ex) {
      throw new MessageDecodingException(ex.getMessage()
          + " " + Arrays.toString(data));
    }
  }

  public final void validate() throws MessageDecodingException, UnsupportedVersionException {
    if (data.length < 2) {
      throw new MessageDecodingException(
          "binMessage.length=" + data.length
              + " (Constants.MIN_LENGTH_MESSAGE=2)");
    } else if (getType() != data[0]) {
      throw new MessageDecodingException("type=" + data[0]
          + " (exptected=" + getType() + ")");
    }
    int v = ((int) data[1]) & 0xff;
    // Only protocol versions 1 and 2 pass.
    if (v == 0 || 2 < v) {
      throw new UnsupportedVersionException("message protocol version=" + v
          + " (supportable highest protocol version=2)");
    }
  }

  @Override
  public String toString() {
    return encode();
  }
}
