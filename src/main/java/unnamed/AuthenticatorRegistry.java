/*
 * Builds the table of available authenticators when it is constructed. loadAuthenticators reads an
 * optional JSON asset that switches kinds on or off, chooses a fingerprint backend when storage
 * can be prepared, and then adds the biometric, PIN, OTP and other handlers, each through
 * register. register stores the launcher and its metadata in two concurrent maps under the same
 * key, the metadata's index widened to int. authenticate and getActiveAuthenticators both look up
 * currentId, which starts at 4. The instance is created lazily through SingletonHolder.
 */
package unnamed;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.util.CustomActivatedAuthenticators;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthenticatorRegistry {
   public int count = 0;
   /**
    * authenticate does nothing while this is 0.
    */
   public byte currentId = 4;
   /**
    * Both maps use Integer keys made from the byte index, so a lookup must pass an int; a boxed
    * Byte key would never match.
    */
   public final ConcurrentHashMap authenticatorsById = new ConcurrentHashMap();
   public final ConcurrentHashMap infosById = new ConcurrentHashMap();
   /**
    * authenticate overwrites this on each call before handing it to the launcher.
    */
   public Context context = null;

   /**
    * Loading starts here and reads AuthenticatorActivity.sApplicationContext, so that static must
    * be set before the first instance is created.
    */
   public AuthenticatorRegistry() {
      this.loadAuthenticators();
   }

   /**
    * Returns null when no metadata is registered under currentId.
    */
   public final AuthenticatorInfo2 getActiveAuthenticators() {
      return (AuthenticatorInfo2)this.infosById.get((int) this.currentId);
   }

   public final void authenticate(Context context, int operation, String appId, String templateId, String userName) {
       this.context = context;
       byte currentId = this.currentId;
       if (currentId != 0) {
           // A launcher must be registered under currentId; otherwise the launch call below is
           // made on null and throws NullPointerException.
           Object launcher = this.authenticatorsById.get((int) currentId);
           ((AuthenticatorLauncher)launcher).launch(this.context, operation, appId, templateId, userName);
       }
   }

   public final void register(AuthenticatorLauncher authenticator) {
      if (authenticator != null) {
         AuthenticatorLauncher checked = Preconditions.checkNotNull(authenticator, "paramAuthenticator is NULL");
         // getMetadata is called only once, and a null result throws NullPointerException with the
         // given message.
         AuthenticatorInfo2 info = (AuthenticatorInfo2)Preconditions.checkNotNull(checked.getMetadata(), "paramAuthenticator is NULL");
         // getAuthenticatorIndex acts as the id, so a later authenticator with equal flags replaces the earlier
         // one while count still increases.
         this.infosById.put((int) info.getAuthenticatorIndex(), info);
         byte id = info.getAuthenticatorIndex();
         this.authenticatorsById.put((int) id, checked);
         ++this.count;
      }

   }

   public final void loadAuthenticators() {
      new AuthenticatorFactory();
      Context appContext = AuthenticatorActivity.sApplicationContext;
      String json = null;

      try {
         InputStream in = appContext.getAssets().open("custom_authenticator_list.json");
         byte[] buffer = new byte[in.available()];
         in.read(buffer);
         in.close();
         // The bytes are decoded with the platform default charset.
         json = new String(buffer);
      } catch (IOException e) {
         // without the list every authenticator stays enabled
      }

      // Null means no filter, so every check below of the form custom == null || custom.hasX()
      // enables that kind. Both a missing asset and unparsable JSON lead here.
      CustomActivatedAuthenticators custom = null;
      if (json != null) {
         try {
            custom = (new Gson()).fromJson(json, CustomActivatedAuthenticators.class);
         } catch (JsonSyntaxException e) {
            // ignored
         }
      }

      if (custom == null || custom.hasFingerprint()) {
         SecureStorageManager.StorageType storageType = SecureStorageManager.getLastInitedFIDOStorageType(AuthenticatorActivity.sApplicationContext);
         boolean storageReady = true;
         if (storageType == null) {
            // When no FIDO storage has been initialized yet, KEYSTORE is tried first and WBC only
            // if that fails; the resulting type is then read back.
            storageReady = SecureStorageManager.initFIDOStorageType(AuthenticatorActivity.sApplicationContext, SecureStorageManager.StorageType.KEYSTORE) || SecureStorageManager.initFIDOStorageType(AuthenticatorActivity.sApplicationContext, SecureStorageManager.StorageType.WBC);
            if (storageReady) {
               storageType = SecureStorageManager.getLastInitedFIDOStorageType(AuthenticatorActivity.sApplicationContext);
            }
         }

         if (storageReady) {
            String fingerprintType;
            // Platform fingerprint hardware takes priority, and the Spass path below runs only
            // when that hardware is not detected.
            if (AuthenticatorFactory.isFingerprintHardwareDetected()) {
               fingerprintType = "android";
               this.register(AuthenticatorFactory.getStorageBackend(storageType, fingerprintType));
            } else {
               boolean spassAvailable;
               try {
                  // This checks whether the Spass class can be loaded at all before any Spass
                  // object is created.
                  Class.forName("com.samsung.android.sdk.pass.Spass");
                  spassAvailable = true;
               } catch (ClassNotFoundException e) {
                  spassAvailable = false;
               }

               if (spassAvailable) {
                  if (AuthenticatorFactory.spassInstance == null) {
                     // The Spass object is shared through a static field and is assigned before
                     // initialize runs. If initialize throws, the field stays set, so a later load
                     // skips initialization and only isFeatureEnabled decides.
                     Spass spass = AuthenticatorFactory.spassInstance = new Spass();
                     try {
                        spass.initialize(AuthenticatorActivity.sApplicationContext);
                     } catch (SsdkUnsupportedException e) {
                        spassAvailable = false;
                     }
                  }

                  // Spass is used only when isFeatureEnabled(0) also returns true.
                  if (spassAvailable && !AuthenticatorFactory.spassInstance.isFeatureEnabled(0)) {
                     spassAvailable = false;
                  }
               }

               if (spassAvailable) {
                  fingerprintType = "spass";
                  this.register(AuthenticatorFactory.getStorageBackend(storageType, fingerprintType));
               }
            }
         }
      }

      // The storage type is read again here. If the list disables fingerprint and no storage was
      // initialized earlier, this is null and no further authenticator is registered.
      SecureStorageManager.StorageType storageType = SecureStorageManager.getLastInitedFIDOStorageType(AuthenticatorActivity.sApplicationContext);
      if (storageType != null) {
         // face, voice and faceandvoice all require the sensory module, and each kind also needs
         // its own flag.
         boolean sensoryAvailable = BiometricModuleChecker.isSensoryModuleAvailable();
         if (sensoryAvailable) {
            if (custom == null || custom.hasFace()) {
               this.register(AuthenticatorFactory.getBiometricHandler(storageType, "face"));
            }

            if (custom == null || custom.hasVoice()) {
               this.register(AuthenticatorFactory.getBiometricHandler(storageType, "voice"));
            }

            if (custom == null || custom.hasFaceAndVoice()) {
               this.register(AuthenticatorFactory.getBiometricHandler(storageType, "faceandvoice"));
            }
         }

         boolean sdsFaceAvailable = BiometricModuleChecker.isSdsFaceModuleAvailable();
         if (sdsFaceAvailable && (custom == null || custom.hasFacesait())) {
            this.register(AuthenticatorFactory.getBiometricHandler(storageType, "facesait"));
         }

         // pin, otp and uvless have no module or hardware check; only their flags decide.
         if (custom == null || custom.hasPin()) {
            this.register(AuthenticatorFactory.getBiometricHandler(storageType, "pin"));
         }

         if (custom == null || custom.hasOtp()) {
            this.register(AuthenticatorFactory.getBiometricHandler(storageType, "otp"));
         }

         if (custom == null || custom.hasSharedDevice()) {
            this.register(AuthenticatorFactory.getBiometricHandler(storageType, "uvless"));
         }

         boolean fingerprintFeature = AuthenticatorFactory.hasFingerprintFeature();
         if (fingerprintFeature && (custom == null || custom.hasBioPrompt())) {
            this.register(AuthenticatorFactory.getBiometricHandler(storageType, "biometricprompt"));
         }

         if (custom == null || custom.hasUserChoice()) {
            // The key-generation probe runs only after the flag has passed.
            boolean keyGenSpecAvailable = AuthenticatorFactory.isKeyGenSpecAvailable();
            if (keyGenSpecAvailable) {
               this.register(AuthenticatorFactory.getBiometricHandler(storageType, "userchoice"));
            }
         }
      }

   }

   /**
    * The registry, and therefore its loading, is created on first access to sInstance; class
    * initialization guarantees this happens once.
    */
   public static final class SingletonHolder {
       public static final AuthenticatorRegistry sInstance = new AuthenticatorRegistry();
   }
}
