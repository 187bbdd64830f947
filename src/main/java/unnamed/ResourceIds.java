package unnamed;

public final class ResourceIds {
    // generated Android resource id
    static {
        // Hard-coded, so it stops matching if resource ids are regenerated differently.
        stringResId = 2131296607;
    }

    public static final int stringResId;
}
