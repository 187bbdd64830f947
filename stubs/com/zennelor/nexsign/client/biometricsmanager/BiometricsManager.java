// Stand-in for the biometrics manager module's BiometricsManager
// (com.zennelor.nexsign.client.biometricsmanager), a separate module that is not in this repo. It
// keeps the face and voice templates the module would hold, one per (type, appId, id), as a unique
// template id in the app's shared preferences; OperationManager enrolls, finds and deletes them.
package com.zennelor.nexsign.client.biometricsmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public final class BiometricsManager {
    private static final String TEMPLATES = "biometricsmanager_templates";

    private static BiometricsManager instance;

    private final Context context;
    private SharedPreferences templates;

    private BiometricsManager(Context context) {
        this.context = context;
    }

    public static synchronized BiometricsManager getInstance(Context context) {
        if (instance == null) {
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
        String uniqueId = UUID.randomUUID().toString();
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
                if (entry.getKey().startsWith(type + "\n")) {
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
        return type + "\n" + appId + "\n" + id;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
