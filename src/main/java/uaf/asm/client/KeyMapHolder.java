/*
 * Holds one mutable raw HashMap for callers to share.
 */
package uaf.asm.client;

import java.util.HashMap;

public final class KeyMapHolder {
    public final HashMap map = new HashMap();
}
