package uaf.asm.client;

/**
 * An authenticator app named in asset.dat: the vendor id its AAIDs contain, its package, and the
 * class name suffix of its client activity.
 */
public final class AuthenticatorAppInfo {
    /**
     * All fields are public and final, set once in the constructor and never checked for null.
     */
    public final String sdsClientPackage;
    public final String packageName;
    public final String classNameSuffix;

    /**
     * The argument order matches the fields. All three are Strings, so swapping two still
     * compiles.
     */
    public AuthenticatorAppInfo(String sdsClientPackage, String packageName, String classNameSuffix) {
        this.sdsClientPackage = sdsClientPackage;
        this.packageName = packageName;
        this.classNameSuffix = classNameSuffix;
    }

    public String getSdsClientPackage() {
        return sdsClientPackage;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassNameSuffix() {
        return classNameSuffix;
    }
}
