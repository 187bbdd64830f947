package seal.protocol;

import errors.IllegalParameterException;
import exceptions.FileReadException;
import exceptions.InvalidMessageException;
import exceptions.InvalidSealIdException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.logging.Logger;

/**
 * SealFileReader offers API functions to read the SEAL(single file type) protocol.
 */
public class SealFileReader extends SealSource {

  public static final Logger LOGGER = Logger.getLogger(SealFileReader.class.getName());
  public String filePath;

  /**
   * Create a SealFileReader instance with a SEAL bin file path.
   *
   * @param binFilePath SEAL bin file path
   * @throws InvalidMessageException if the {@code bin} file is shorter than 256 bytes
   * @throws FileReadException       when file read error occurs, an IOException may be its cause
   */
  public SealFileReader(String binFilePath) throws InvalidMessageException, FileReadException {
    if (binFilePath == null) {
      throw new IllegalParameterException("binFilePath is null.");
    } else if (binFilePath.isEmpty()) {
      throw new IllegalParameterException("binFilePath is empty.");
    }

    // The header is the modulus in bytes 0 to 127 and the second value in bytes 128 to 255, both
    // unsigned big-endian. Element records start at offset 256.
    byte[] tmp = new byte[128];
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(binFilePath);
      // filePath is kept because readSeal reopens the file on every call.
      this.filePath = binFilePath;
      // The read loops below still raise an IOException if fewer than 256 bytes actually arrive.
      if (fis.available() < 256) {
        throw new InvalidMessageException(binFilePath + " is invalid. mininum file size = 256");
      }

      int offset = 0;
      // read may return fewer bytes than asked for, so the loop runs until all 128 bytes are in.
      while (offset < tmp.length) {
        int read = fis.read(tmp, offset, tmp.length - offset);
        if (read == -1) {
          throw new IOException("file is unusually small.");
        }
        offset += read;
      }
      // The buffer is reused for the second value once the modulus has been taken from it.
      this.modulus = new BigInteger(1, tmp);
      offset = 0;
      while (offset < tmp.length) {
        int read = fis.read(tmp, offset, tmp.length - offset);
        if (read == -1) {
          throw new IOException("file is unusually small.");
        }
        offset += read;
      }
      this.secondValue = new BigInteger(1, tmp);
    } catch (FileNotFoundException e) {
      // Both failures are rethrown as FileReadException, naming the path. The stream is closed in
      // finally either way.
      throw new FileReadException(e.getMessage() + " (binFilePath=" + binFilePath + ")");
    } catch (IOException e) {
      throw new FileReadException(e.getMessage() + " (binFilePath=" + binFilePath + ")");
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          LOGGER.severe(e.getMessage());
        }
      }
    }
  }

  /**
   * Read a SEAL which alphabet indexes are specified by the string.
   *
   * @param sealId alphabet index string. the length must be between 1(0x01) and 24(0x18)
   * @return BigInteger of SEAL, or {@code null} if {@code sealId} is null
   * @throws InvalidSealIdException  if the length of sealId is 0 or over 24.
   * @throws InvalidMessageException if the {@code messageBinFile} lacks something.
   * @throws FileReadException       when file read error occurs, an IOException may be its cause
   */
  @Override
  public BigInteger readSeal(String sealId)
      throws InvalidSealIdException, InvalidMessageException, FileReadException {
    // A null id returns null, not an exception. Only lengths 1 to 24 are read.
    if (sealId == null) {
      return null;
    } else if (sealId.length() <= 0
        || sealId.length() > 24) {
      throw new InvalidSealIdException("sealId.length()=" + sealId.length()
          + " (Constants.MAX_LENGTH_SEAL_ALPHABET_ID=24)");
    }
    // The product starts at 1, and each matched element multiplies it modulo the modulus.
    BigInteger seal = BigInteger.ONE;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(filePath);
      long skipped = fis.skip(256L);
      // A short skip is treated as a file too small to hold the header.
      if (skipped != 256L) {
        throw new InvalidMessageException(this.filePath
            + " is invalid. mininum file size = 256");
      }

      byte[] tmp = new byte[128];
      // Positions map to codes in groups of four. For example, i=0 gives 11, i=3 gives 14, i=4
      // gives 21 and i=23 gives 64.
      for (int i = 0; i < sealId.length(); i++) {
        // each element is keyed by (block * 10 + index) and the character
        int block = i / 4 + 1;
        int index = i % 4 + 1;
        // Each record is a code byte, a char byte and a 128-byte value. The scan only moves
        // forward, so each position's element must appear after the one matched for the previous
        // position. The char byte is 0 to 255, so id characters above 255 never match.
        while (true) {
          int elementCode = fis.read();
          int elementChar = fis.read();
          if (elementCode == -1 || elementChar == -1) {
            throw new InvalidMessageException(this.filePath
                + " is invalid. cannot find [" + (block * 10 + index)
                + sealId.charAt(i) + "] element.");
          }
          if (elementCode == (block * 10 + index) && elementChar == sealId.charAt(i)) {
            // A single read must deliver all 128 bytes. A short read counts as a malformed
            // element.
            if (fis.read(tmp) != tmp.length) {
              throw new InvalidMessageException(this.filePath
                  + " is invalid. [" + (block * 10 + index)
                  + sealId.charAt(i) + "] element must have 128bytes value.");
            }
            seal = seal.multiply(new BigInteger(1, tmp)).mod(modulus);
            break;
          } else if (fis.skip(128L) != 128L) {
            throw new InvalidMessageException(this.filePath
                + " is invalid. each element must have 128bytes value.");
          }
        }
      }
    } catch (FileNotFoundException e) {
      throw new FileReadException(e.getMessage() + " (binFilePath=" + filePath + ")");
    } catch (IOException e) {
      throw new FileReadException(e.getMessage() + " (binFilePath=" + filePath + ")");
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          LOGGER.severe(e.getMessage());
        }
      }
    }
    // For sealId "AB" the result is value(11,'A') × value(12,'B') mod modulus.
    return seal;
  }
}
