/*
 * A Runnable that also receives string messages through onMessage.
 */
package uaf.asm.client;

public interface MessageListener extends Runnable {
    void onMessage(String message);
}
