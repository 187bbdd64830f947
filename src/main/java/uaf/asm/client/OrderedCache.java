package uaf.asm.client;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Key lists per string key, kept in insertion order.
 */
public final class OrderedCache {
    public final LinkedHashMap<String, List<String>> entries =
            new LinkedHashMap<String, List<String>>();
}
