/*
 * Abstract base that fixes one final flag, immutable, at construction.
 */
package base;

public abstract class BytesBase {
    public final boolean immutable;

    protected BytesBase(boolean immutable) {
        this.immutable = immutable;
    }
}
