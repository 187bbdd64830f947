/*
 * Marker type: a Runnable under another name, adding no methods.
 */
package unnamed;

public interface AuthTask extends Runnable {
}
