// Stand-in for the biometrics manager module's OperationManager activity
// (com.zennelor.nexsign.client.biometricsmanager), a separate module that is not in this repo.
// Callers start it with fido://fidomanagerlib?method=...&type=...&id=...&appId=... and read the
// result code (1 done, 0 failed) and the "idList" extra (the template's unique id). With no camera
// or microphone to capture from, a verify succeeds when a template is enrolled (for server-based
// authentication, marked by base64encodedHashedUserNameForSBA: when the app holds the template),
// unless a test made the capture not match (nextCaptureMismatches).
package com.zennelor.nexsign.client.biometricsmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;

public class OperationManager extends Activity {
    private static final int STATUS_FAIL = 0;
    private static final int STATUS_OK = 1;

    /** Not the module's: set by a test, the next verify captures a face or voice that does not match. */
    public static boolean nextCaptureMismatches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String method = uri == null ? null : uri.getQueryParameter("method");
        String type = uri == null ? null : uri.getQueryParameter("type");
        String appId = uri == null ? null : uri.getQueryParameter("appId");
        String id = uri == null ? null : uri.getQueryParameter("id");
        boolean sba = uri != null && uri.getQueryParameter("base64encodedHashedUserNameForSBA") != null;

        BiometricsManager manager = BiometricsManager.getInstance(this);
        manager.initialize();
        int status = STATUS_FAIL;
        ArrayList<String> idList = new ArrayList<>();
        if (method != null && type != null) {
            switch (method) {
                case "enroll_for_register":
                    if (appId != null && id != null && (!sba || captureSbaTemplate(id))) {
                        idList.add(manager.enroll(type, appId, id));
                        status = STATUS_OK;
                    }
                    break;
                case "verify_for_register":
                case "verify_for_authenticate":
                    String uniqueId = !sba ? manager.find(type, appId, id) : sbaTemplateFile(id).length() > 0 ? id : null;
                    boolean matches = !nextCaptureMismatches;
                    nextCaptureMismatches = false;
                    if (uniqueId != null && matches) {
                        idList.add(uniqueId);
                        status = STATUS_OK;
                    }
                    break;
                case "delete_template":
                    if (manager.delete(type, appId, id)) {
                        status = STATUS_OK;
                    }
                    break;
                default:
                    break;
            }
        }

        Intent data = new Intent();
        data.putStringArrayListExtra("idList", idList);
        setResult(status, data);
        finish();
    }

    /** Captures a face or voice for a server-based template: with nothing to capture from, random bytes. */
    private boolean captureSbaTemplate(String id) {
        byte[] template = new byte[512];
        new SecureRandom().nextBytes(template);
        try (FileOutputStream out = new FileOutputStream(sbaTemplateFile(id))) {
            out.write(template);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The app uploads a server-based template from this file and puts the one the server hands out
     * back into it (TemplateManager, SbaBioTemplateManager): dataDir/base64url("<id>.so").
     */
    private File sbaTemplateFile(String id) {
        return new File(getApplicationInfo().dataDir,
                Base64.encodeToString((id + ".so").getBytes(), Base64.URL_SAFE | Base64.NO_PADDING));
    }
}
