package uaf.asm.client;

/**
 * The activity an ASM operation runs in.
 */
public interface ActivityCallback {
}
