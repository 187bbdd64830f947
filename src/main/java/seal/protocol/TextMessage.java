package seal.protocol;

/**
 * TextMessage is SEAL protocol TextMessage.
 */
public final class TextMessage extends SealMessage {

  public byte[] bytes;

  /**
   * Set text.
   *
   * @param text text
   */
  public void setText(String text) {
    // The text lives in this class's own field, separate from SealMessage.textData.
    this.bytes = StringBytes.toBytes(text);
  }

  /**
   * Return text.
   *
   * @return text
   */
  public String getText() {
    return StringBytes.toText(this.bytes);
  }
}
