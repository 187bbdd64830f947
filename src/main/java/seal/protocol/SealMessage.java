package seal.protocol;

import java.math.BigInteger;

/**
 * SealMessage represents a message.
 */
public abstract class SealMessage {

  /**
   * All fields are public, and the getters return the stored arrays, not copies.
   */
  public SealSource protocol;

  public byte[] textData;
  public BigInteger valueA;
  public BigInteger valueB;
  public BigInteger valueC;
  public byte[] rawData;

  public byte[][] elements;

  /**
   * get {@link SealSource} object.
   *
   * @return {@link SealSource} object
   */
  public SealSource getProtocol() {
    return protocol;
  }

  /**
   * get text data.
   *
   * @return {@code byte[]} of text data.
   */
  public byte[] getTextData() {
    return textData;
  }

  /**
   * get value A.
   *
   * @return {@link BigInteger} of value A
   */
  public BigInteger getValueA() {
    return valueA;
  }

  /**
   * get value B.
   *
   * @return {@link BigInteger} of value B
   */
  public BigInteger getValueB() {
    return valueB;
  }

  /**
   * get value C.
   *
   * @return {@link BigInteger} of value C
   */
  public BigInteger getValueC() {
    return valueC;
  }

  /**
   * get raw data.
   *
   * @return {@code byte[]} of raw data
   */
  public byte[] getRawData() {
    return rawData;
  }

  /**
   * get elements.
   *
   * @return {@code byte[][]} of elements
   */
  public byte[][] getElements() {
    return elements;
  }

  /**
   * {@code protocol} setter.
   *
   * @param protocol protocol
   */
  public void setProtocol(SealSource protocol) {
    this.protocol = protocol;
  }

  /**
   * {@code textData} setter.
   *
   * @param text text data
   */
  public void setTextData(String text) {
    // Only the converted bytes are kept; getTextData returns them, not the string.
    textData = StringBytes.toBytes(text);
  }

  /**
   * {@code valueA} setter.
   *
   * @param valueA valueA
   */
  public void setValueA(BigInteger valueA) {
    this.valueA = valueA;
  }

  /**
   * {@code valueB} setter.
   *
   * @param valueB valueB
   */
  public void setValueB(BigInteger valueB) {
    this.valueB = valueB;
  }

  /**
   * {@code valueC} setter.
   *
   * @param valueC valueC
   */
  public void setValueC(BigInteger valueC) {
    this.valueC = valueC;
  }

  /**
   * {@code rawData} setter.
   *
   * @param rawData rawData
   */
  public void setRawData(byte[] rawData) {
    // The caller's array is stored without copying, so later changes by the caller show here.
    this.rawData = rawData;
  }

  /**
   * "array of elements" setter.
   *
   * @param elements array of elements
   */
  public void setElements(String[] elements) {
    // A null array throws NullPointerException here. Each string is converted into the same index.
    this.elements = new byte[elements.length][];
    for (int i = 0; i < elements.length; i++) {
      this.elements[i] = StringBytes.toBytes(elements[i]);
    }
  }
}
