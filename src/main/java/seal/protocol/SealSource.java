package seal.protocol;

import exceptions.FileReadException;
import exceptions.InvalidMessageException;
import exceptions.InvalidSealIdException;

import java.math.BigInteger;

/**
 * A SEAL: the modulus and generator of its group, and the seal of an id.
 */
public abstract class SealSource {

  /**
   * Public and mutable, and null until something sets them. getModulus and getGenerator return
   * these fields unchanged.
   */
  public BigInteger modulus;
  public BigInteger secondValue;

  public abstract BigInteger readSeal(String sealId)
      throws InvalidSealIdException, InvalidMessageException, FileReadException;

  public BigInteger getModulus() {
    return modulus;
  }

  public BigInteger getGenerator() {
    return secondValue;
  }

  /**
   * An identity's value in the group is its seal.
   */
  public BigInteger hashIdentity(String identity)
      throws InvalidSealIdException, InvalidMessageException, FileReadException {
    return readSeal(identity);
  }
}
