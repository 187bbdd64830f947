// Stand-in for the biometrics manager module's BiometricsManager
// (com.zennelor.nexsign.client.biometricsmanager), a separate module that is not in this repo. It
// keeps the face and voice templates the module would hold, one per (type, appId, id), as a unique
// template id (32 random bytes, base64url: the app carries each id as a 32-byte value in the
// assertion's EXT_53D5_FID extension) in the app's shared preferences; OperationManager enrolls,
// finds and deletes them.
package com.zennelor.nexsign.client.biometricsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Map;

public final class BiometricsManager {
    private static final String TEMPLATES = "biometricsmanager_templates";

    private static BiometricsManager instance;

    private final Context context;
    private SharedPreferences templates;

    private BiometricsManager(Context context) {
        this.context = context;
    }

    public static synchronized BiometricsManager getInstance(Context context) {
        // one per application, as in the app's process (each test's phone has a new application)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BiometricsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Opens the template store.
     */
    public void initialize() {
        if (templates == null) {
            templates = context.getSharedPreferences(TEMPLATES, Context.MODE_PRIVATE);
        }
    }

    /** Enrolls a new template for (type, appId, id), replacing one there, and returns its unique id. */
    String enroll(String type, String appId, String id) {
        initialize();
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        String uniqueId = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        templates.edit().putString(key(type, appId, id), uniqueId).commit();
        return uniqueId;
    }

    /**
     * The unique id of the template enrolled for (type, appId, id), or null. Without appId or id,
     * any template of that type matches.
     */
    String find(String type, String appId, String id) {
        initialize();
        if (isEmpty(appId) || isEmpty(id)) {
            for (Map.Entry<String, ?> entry : templates.getAll().entrySet()) {
                if (entry.getKey().startsWith(kind(type) + "\n")) {
                    return (String) entry.getValue();
                }
            }
            return null;
        }
        return templates.getString(key(type, appId, id), null);
    }

    /** Deletes the template enrolled for (type, appId, id); false when there was none. */
    boolean delete(String type, String appId, String id) {
        initialize();
        String key = key(type, appId, id);
        if (!templates.contains(key)) {
            return false;
        }
        templates.edit().remove(key).commit();
        return true;
    }

    private static String key(String type, String appId, String id) {
        return kind(type) + "\n" + appId + "\n" + id;
    }

    /** SAIT face templates are face templates: the app deletes them as "face" (53D5#1520 is a face AAID). */
    private static String kind(String type) {
        return "facesait".equals(type) ? "face" : type;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
