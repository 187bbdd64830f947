package seal.protocol;

/**
 * EmptyMessage is a SealMessage that adds nothing of its own.
 */
public final class EmptyMessage extends SealMessage {

  /**
   * Create an EmptyMessage instance.
   */
  public EmptyMessage() {
  }
}
