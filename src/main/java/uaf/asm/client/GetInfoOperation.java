/*
 * GetInfo variant of the UAF ASM operation, built from a messenger alone, with tag "d0".
 */
package uaf.asm.client;

public final class GetInfoOperation extends UafAsmOperation {
    public GetInfoOperation(AsmMessenger messenger) {
        super(messenger);
    }

    @Override
    public final String getTag() {
        return "d0";
    }

    @Override
    public final String getRequestType() {
        return "GetInfo";
    }
}
