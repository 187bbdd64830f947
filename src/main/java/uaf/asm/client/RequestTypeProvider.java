package uaf.asm.client;

/**
 * Source of an ASM request type, such as "Register" or "GetInfo".
 */
public interface RequestTypeProvider {
    /**
     * The type is a plain string; nothing here limits it to known names.
     */
    String getRequestType();
}
