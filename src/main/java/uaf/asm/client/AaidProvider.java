package uaf.asm.client;

/**
 * Source of an authenticator AAID.
 */
public interface AaidProvider {
    String getAaid();
}
