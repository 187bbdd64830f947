/*
 * Declares what an authenticator reports about itself: an aaid, several numeric codes returned as
 * chars (type, key protection, attestation, transaction display), a maximum key-handle count, the
 * display content type with PNG width, height, bit depth and colour type, and eight no-argument
 * lifecycle methods that return nothing.
 */
package unnamed;

/**
 * Metadata describing one authenticator; AuthenticatorRegistry keys authenticators by the value of
 * getAuthenticatorIndex.
 */
public interface AuthenticatorInfo2 {
   int getUserVerification();

   String getAaid();

   char getAuthenticatorType();

   long getPngHeight();

   byte getMaxKeyHandles();

   char getTcDisplay();

   char getKeyProtection();

   char getPngColourType();

   long getPngWidth();

   char getAttestationType();

   String getTcDisplayContentType();

   char getPngBitDepth();

   /**
    * The value is a signed byte, so an index above 127 becomes negative once it is widened to int
    * for the registry's map keys.
    */
   byte getAuthenticatorIndex();

   void save();

   void validate();

   void update();

   void initialize();

   void release();

   void refresh();

   void clear();

    void load();
}
