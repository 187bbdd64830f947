package authenticator;

/**
 * The templates kept before the template database, by authenticator type.
 */
public class TemplateInfoEntries {
    /**
     * One array for each authenticator type: face, voice, and face and voice together.
     */
    public TemplateInfoEntry[] face;
    public TemplateInfoEntry[] voice;
    public TemplateInfoEntry[] faceAndVoice;
}
