/*
 * Drives an androidx BiometricPrompt and turns its outcome into an activity result before
 * finishing the activity, keeping a failed-attempt count across sessions in secure storage.
 * startAuthentication must run first. It keeps the activity, builds the prompt, sets maxFailCount
 * and directCallbackEnabled from manifest meta-data or the properties.json asset, loads the stored
 * count, and shows the prompt if USE_BIOMETRIC is granted. The prompt then calls the three
 * callbacks on the main executor. On success the result intent holds under "idList" either the
 * URL-safe Base64 MAC of the challenge from the authenticated Mac, or the URL-safe Base64 SHA-256
 * of the challenge when there is no Mac.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.ProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Mac;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(28)
public final class BiometricAuthenticator extends BiometricPrompt.AuthenticationCallback
{
    /**
     * Set by startAuthentication; until then finishWithResult does nothing.
     */
    public AppCompatActivity activity = null;
    public BiometricPrompt prompt = null;
    public BiometricPrompt.CryptoObject cryptoObject = null;

    /**
     * Input to the authenticated MAC on success, or to SHA-256 when no Mac is available.
     */
    public final byte[] challenge;
    /**
     * When true, this class counts failures and ends the flow itself at the limit, and error
     * callbacks persist the count.
     */
    public boolean directCallbackEnabled = false;
    /**
     * The initial 5 is always overwritten by startAuthentication.
     */
    public int maxFailCount = 5;
    /**
     * Failed attempts so far in the current run of attempts, loaded from and saved to secure
     * storage.
     */
    public int failCount = 0;
    public final String method;
    /**
     * Created in startAuthentication; storeFailCount needs it to be set.
     */
    public SecureStorage secureStorage;

    public BiometricAuthenticator(final byte[] challenge, final String method)
    {
        this.challenge = challenge;
        this.method = method;
    }

    /**
     * The count is cast to one byte, so only its low 8 bits are kept, under the same key that
     * startAuthentication reads.
     */
    public final void storeFailCount()
    {
        final byte[] failCountByte = { (byte) this.failCount };
        this.secureStorage.store("biometricsCurrentFailCountFingerprint".getBytes(), failCountByte);
    }

    public final void finishWithResult(final int result)
    {
        if (this.activity != null) {
            this.activity.setResult(result, null);
            this.activity.finish();
        }
    }

    public final void startAuthentication(final AppCompatActivity activity,
                                          final BiometricPrompt.PromptInfo promptInfo, BiometricPrompt.CryptoObject cryptoObject)
    {
        this.activity = activity;
        this.cryptoObject = cryptoObject;

        // The prompt delivers its callbacks on the activity's main thread.
        final Executor executor = ContextCompat.getMainExecutor(activity);
        this.prompt = new BiometricPrompt(activity, executor, this);

        // -1 means that no usable meta-data value was found.
        int tempFailCount = -1;

        try {
            final ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                tempFailCount = appInfo.metaData.getInt("nexsign.BIOMETRICS_MAX_FAIL_COUNT", -1);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // keeps -1, so the values from properties.json are used below
        }
        this.maxFailCount = tempFailCount;
        final String propertiesFile = "properties.json";

        // Falls back to the asset when the meta-data value is missing, zero or negative.
        if (this.maxFailCount <= 0) {
            JSONObject propertiesJson = null;
            try {
                // Reads the whole asset in one read sized by available(). Any IO or parse failure
                // leaves propertiesJson null, which the next two blocks catch as a
                // NullPointerException.
                final InputStream is = this.activity.getAssets().open(propertiesFile);
                final int size = is.available();
                final byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                propertiesJson = new JSONObject(new String(buffer));
            } catch (final IOException | JSONException e) {
                // ignored
            }

            try {
                // A missing file or key turns direct callback off.
                this.directCallbackEnabled = propertiesJson.getBoolean("biometricsDirectCallbackEnable");
            } catch (final JSONException | NullPointerException e) {
                this.directCallbackEnabled = false;
            }

            int configuredFailCount = -1;
            try {
                // Clamps the value: 9 becomes 5, -3 becomes 1, 3 stays 3, and 0 stays 0. A missing
                // key leaves -1.
                configuredFailCount = propertiesJson.getInt("biometricsMaxFailCountFingerprint");
                if (configuredFailCount > 5) {
                    configuredFailCount = 5;
                } else if (configuredFailCount < 0) {
                    configuredFailCount = 1;
                }
            } catch (final JSONException | NullPointerException e) {
                // ignored
            }
            this.maxFailCount = configuredFailCount;
        }
        else
        {
            // On the meta-data path, values above 5 are cut to 5 (8 becomes 5), and direct
            // callback is always on.
            if (this.maxFailCount > 5) {
                this.maxFailCount = 5;
            }
            this.directCallbackEnabled = true;
        }

        // Stays 0 when storage cannot be created or holds no saved count.
        byte storedFailCount = 0;
        secureStorage = SecureStorageManager.newSecureStorage(activity);
        if (secureStorage != null) {
            if (secureStorage.isExist("biometricsCurrentFailCountFingerprint".getBytes())) {
                final byte[] currentFailCountByte = secureStorage
                        .getData("biometricsCurrentFailCountFingerprint".getBytes());
                if (currentFailCountByte != null) {
                    // Only the first stored byte is used.
                    storedFailCount = currentFailCountByte[0];
                }
            }
        }
        this.failCount = storedFailCount;

        // Without the permission no prompt is shown and the activity stays open.
        if (activity
                .checkSelfPermission(Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED) {
            // Passing a CryptoObject is what lets onAuthenticationSucceeded receive an unlocked
            // Mac.
            if (this.cryptoObject != null) {
                this.prompt.authenticate(promptInfo, this.cryptoObject);
            } else {
                this.prompt.authenticate(promptInfo);
            }
        }
    }

    @Override
    public final void onAuthenticationError(final int errMsgId, final CharSequence errString)
    {
        // maps the prompt's error codes to activity result codes
        final int resultCode;
        // The two lockout cases reset the count to 0 before saving it, so the next session counts
        // from zero. Every other error saves the current count so the next session resumes from
        // it. Result codes: 2 for cancel, timeout, the negative button and unknown errors; 5 and 6
        // for lockouts; 36, 42, 43 and 41 for hardware and enrolment problems.
        switch (errMsgId) {
            case BiometricPrompt.ERROR_CANCELED:
            case BiometricPrompt.ERROR_USER_CANCELED:
            case BiometricPrompt.ERROR_TIMEOUT:
            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                if (this.directCallbackEnabled) {
                    this.storeFailCount();
                }
                this.finishWithResult(2);
                break;
            case BiometricPrompt.ERROR_LOCKOUT:
                if (this.directCallbackEnabled) {
                    this.failCount = 0;
                    this.storeFailCount();
                }
                this.finishWithResult(5);
                break;
            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                if (this.directCallbackEnabled) {
                    this.failCount = 0;
                    this.storeFailCount();
                }
                this.finishWithResult(6);
                break;
            case BiometricPrompt.ERROR_HW_NOT_PRESENT:
                if (this.directCallbackEnabled) {
                    this.storeFailCount();
                }
                this.finishWithResult(36);
                break;
            case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                resultCode = 42;
                if (this.directCallbackEnabled) {
                    this.storeFailCount();
                }
                this.finishWithResult(resultCode);
                break;
            case BiometricPrompt.ERROR_UNABLE_TO_PROCESS:
                resultCode = 43;
                if (this.directCallbackEnabled) {
                    this.storeFailCount();
                }
                this.finishWithResult(resultCode);
                break;
            case BiometricPrompt.ERROR_NO_BIOMETRICS:
                resultCode = 41;
                if (this.directCallbackEnabled) {
                    this.storeFailCount();
                }
                this.finishWithResult(resultCode);
                break;
            default:
                if (this.directCallbackEnabled) {
                    this.storeFailCount();
                }
                this.finishWithResult(2);
                break;
        }
    }

    @Override
    public final void onAuthenticationFailed()
    {
        if (this.directCallbackEnabled) {
            // The last allowed failure ends the flow with result 0. With maxFailCount 3, the first
            // two failures raise the count to 1 and then 2; the third finds 2 >= 2, resets the
            // count and finishes. With direct callback off, the prompt handles its own retries.
            if (this.failCount >= this.maxFailCount - 1) {
                this.failCount = 0;
                this.finishWithResult(0);
            } else {
                this.failCount += 1;
                super.onAuthenticationFailed();
            }
        } else {
            super.onAuthenticationFailed();
        }
    }

    @Override
    public final void onAuthenticationSucceeded(
            final BiometricPrompt.AuthenticationResult result)
    {
        List<String> assertions = new ArrayList<>();

        // A match resets and saves the count whether or not direct callback is enabled.
        this.failCount = 0;
        this.storeFailCount();

        final BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();

        if (cryptoObject != null) {
            final Mac authenticatedMac = cryptoObject.getMac();

            if (authenticatedMac != null) {
                try {
                    // The Mac can only be used because the prompt unlocked it. The output is
                    // URL-safe, unwrapped Base64.
                    authenticatedMac.update(this.challenge);
                    final byte[] macBytes = authenticatedMac.doFinal();
                    final String signature = Base64.encodeToString(macBytes, Base64.URL_SAFE | Base64.NO_WRAP);
                    assertions.add(signature);
                } catch (final SecurityException e) {
                    this.activity.setResult(7, null);
                    this.activity.finish();
                    return;
                } catch (final ProviderException e) {
                    this.activity.setResult(41, null);
                    this.activity.finish();
                    return;
                } catch (final RuntimeException e) {
                    if ("enroll_for_register".equals(this.method)) {
                        this.activity.setResult(0, null);
                        this.activity.finish();
                        return;
                    }
                    this.activity.setResult(2, null);
                    this.activity.finish();
                    return;
                }
            }
        }
        // Used when the result has no CryptoObject or no Mac.
        if (assertions.isEmpty()) {
            assertions.add(Base64.encodeToString(CommonUtil.getSha256HashedValue(this.challenge),
                    Base64.URL_SAFE | Base64.NO_WRAP));
        }

        final Intent resultIntent = new Intent();
        // The cast holds because assertions is created as an ArrayList.
        resultIntent.putStringArrayListExtra("idList", (ArrayList<String>) assertions);

        // Result 1 signals success to the caller.
        this.activity.setResult(1, resultIntent);
        this.activity.finish();
    }
}
