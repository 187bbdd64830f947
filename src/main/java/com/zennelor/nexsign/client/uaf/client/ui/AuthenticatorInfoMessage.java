/*
 * Builds a display summary (title, description and icon data URI) from a set of authenticator
 * descriptions and carries it as JSON between components. The constructor seeds the fields from
 * the first element the iterator yields, filling a missing title, description or icon from
 * AuthenticatorRegistry, then folds in every further element's title and description and drops the
 * icon. fromJson rebuilds an instance through Gson and then calls validate, which rejects a
 * missing title or description. getBitmapIcon decodes the icon only when it is a base64 PNG data
 * URI. toJson writes the three instance fields under their own names, so renaming them changes the
 * JSON form.
 */
package com.zennelor.nexsign.client.uaf.client.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Message;

import java.util.Iterator;
import java.util.Set;

import uaf.asm.client.AuthenticatorRegistry;

public class AuthenticatorInfoMessage implements Message {

    private static final String TAG = AuthenticatorInfoMessage.class.getSimpleName();
    /**
     * Prefix an icon string must carry for getBitmapIcon to decode it; what follows the prefix is
     * read as base64.
     */
    private static final String DATA_URL_SCHEME_ICON = "data:image/png;base64,";
    private final String mTitle;
    private final String mDescription;
    private final String mIcon;

    /**
     * Construct AuthenticatorInfoMessage.
     * Use the AuthenticatorInfo list to set title, description, icon member variables.
     */
    public AuthenticatorInfoMessage(Set<AuthenticatorInfo> authenticatorInfos) {

        // Which element seeds the fields depends on the iteration order of the Set implementation
        // passed in.
        Iterator<AuthenticatorInfo> iter = authenticatorInfos.iterator();
        AuthenticatorInfo aInfo = null;
        if (iter.hasNext()) {
            aInfo = iter.next();
        }

        // An empty set gives an instance with all three fields null and skips the checks below, so
        // validate would reject it later.
        if (aInfo == null) {
            Log.w(TAG, "AuthenticatorInfo is null");
            mTitle = null;
            mDescription = null;
            mIcon = null;
            return;
        }

        String title;
        String description;
        String icon;

        AuthenticatorRegistry registry = AuthenticatorRegistry.getInstance();
        title = aInfo.getTitle() != null ?
                aInfo.getTitle() : AuthenticatorRegistry.describeUserVerification(aInfo);

        description = aInfo.getDescription() != null ?
                aInfo.getDescription() : AuthenticatorRegistry.describeSecureDisplay(aInfo);

        icon = aInfo.getIcon() != null ?
                aInfo.getIcon() : registry.getDefaultIconDataUri();

        // Example: elements titled A and B give the title "A + B" and the description "<A's
        // description>\nB: <B's description>".
        while (iter.hasNext()) {
            aInfo = iter.next();
            String t = aInfo.getTitle();
            title = new StringBuffer(title).append(" + ").append(t).toString();
            description = new StringBuffer(description)
                    .append("\n").append(t).append(": ").append(aInfo.getDescription())
                    .toString();
            icon = null; // a combination of authenticators gets no icon
        }

        mTitle = title;
        mDescription = description;
        mIcon = icon;

        // Both checks throw IllegalStateException, so a registry fallback that returns null fails
        // construction here.
        Preconditions.checkState(mTitle != null, "mTitle is NULL");
        Preconditions.checkState(mDescription != null, "mDescription is NULL");
    }

    /////////////////////////////
    // Static method for JSON  //
    /////////////////////////////

    public static AuthenticatorInfoMessage fromJson(String json) {
        AuthenticatorInfoMessage authenticatorInfo;
        boolean valid;
        // Gson fills the fields directly without running the constructor, so the registry
        // fallbacks are not applied and validate is the only check.
        try {
            Gson gson = new Gson();
            authenticatorInfo = gson.fromJson(json, AuthenticatorInfoMessage.class);
            valid = authenticatorInfo != null;
        } catch (Exception e) {
            Log.d(TAG, "Occured exception", e);
            // Any parse failure, such as malformed JSON, reaches the caller as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        Preconditions.checkArgument(valid, "gson.fromJson() return NULL");
        // Throws IllegalStateException rather than IllegalArgumentException, so callers must catch
        // both.
        authenticatorInfo.validate();
        return authenticatorInfo;
    }

    /**
     * Null and empty strings come back as they are; a 50-character string with maxLength 30
     * becomes its first 30 characters plus " ...".
     */
    private String toSummaryMessage(String str, int maxLength) {
        return str == null || str.isEmpty() ?
                str : maxLength < str.length() ? str.substring(0, maxLength) + " ..." : str;
    }

    public Bitmap getBitmapIcon() {
        // A combined entry has a null icon, so it always takes this path.
        if (mIcon == null || !mIcon.startsWith(DATA_URL_SCHEME_ICON)) {
            Log.d(TAG, "The mIcon string is invalid(mIcon=" + mIcon + ")");
            return null;
        }

        try {
            // Guava throws IllegalArgumentException on characters outside the base64 alphabet;
            // BitmapFactory may still return null if the bytes are not a readable image.
            byte[] decodedString = BaseEncoding.base64().decode(
                    mIcon.substring(DATA_URL_SCHEME_ICON.length()));
            return BitmapFactory.decodeByteArray(
                    decodedString, 0, decodedString.length);
        } catch (IllegalArgumentException ire) {
            Log.d(TAG, "BaseEncoding.base64().decode(mIcon) is failed.", ire);
            return null;
        }
    }

    public String getDescription() {
        return mDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    ///////////////////////
    // Object's behavior //
    ///////////////////////

    /**
     * Return this JSON string form of this instance.
     */
    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return ("AuthenticatorInfoMessage{" +
                "mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mIcon='" + toSummaryMessage(mIcon, 30) + '\'' +
                '}');
    }

    ///////////////////////
    // For Validation    //
    ///////////////////////

    @Override
    public void validate() {
        Preconditions.checkState(mTitle!= null, "mTitle is NULL");
        Preconditions.checkState(mDescription!= null, "mDescription is NULL");
    }
}
