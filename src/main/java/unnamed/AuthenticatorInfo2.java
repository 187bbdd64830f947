package unnamed;

/**
 * Metadata describing one authenticator; AuthenticatorRegistry keys authenticators by the value of
 * getFlags.
 */
public interface AuthenticatorInfo2 {
   int getMaxKeyLength();

   String getAaguid();

   char getTransport();

   long getMaxResponseLength();

   byte getRetryCount();

   char getKeyProtection();

   char getPolicy();

   char getFormat();

   long getTimeout();

   char getVendorId();

   String getImageType();

   char getSensorType();

   byte getFlags();

   void save();

   void validate();

   void update();

   void initialize();

   void release();

   void refresh();

   void clear();

    void load();
}
