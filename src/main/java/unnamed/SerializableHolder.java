package unnamed;

import java.io.Serializable;

/**
 * A simple mutable, serializable holder for an integer value.
 */
public final class SerializableHolder implements Serializable {
    /**
     * Internal integer value.
     */
    public int value;
}
