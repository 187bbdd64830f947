/*
 * Runnable that can also receive a boxed response code, which may therefore be null.
 */
package uaf.asm.client;

public interface ResultCallback extends Runnable {
    void onResult(Integer responseCode);
}
