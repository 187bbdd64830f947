package authenticator;

/**
 * A template as the face and voice authenticators kept it before the template database.
 */
public class TemplateInfoEntry {
    /**
     * Public mutable fields with no checks; any field left unset is null.
     */
    public String tmpltId;
    public String appId;
    public String keyId;
    public String userName;
    public String type;
}
