/*
 * Holds the display data for one authenticator row in the selection list: title, description,
 * icon, AAID and user verification value. The set constructor merges one or more authenticator
 * infos into a single entry. fromJson rebuilds an entry from the JSON that toJson produces, and
 * Gson maps the fields mTitle, mDescription, mIcon, mAaID and mUserVerification by name, so
 * renaming a field changes the JSON keys. getBitmapIcon turns the stored data URL into a bitmap,
 * and validate checks the title and description that the selection screen reads.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.ui;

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

/**
 * Authenticator Info Message
 */
public class AuthenticatorInfoMessage implements Message {

    private static final String TAG = "AuthenticatorInfoMessage";

    /**
     * Only icons that start with exactly this prefix are decoded; getBitmapIcon strips it and
     * base64-decodes the rest.
     */
    private final static String DATA_URL_SCHEME_ICON = "data:image/png;base64,";

    private final String mTitle;
    private final String mDescription;
    private final String mIcon;
    private final String mAaID;
    private final Integer mUserVerification;

    public AuthenticatorInfoMessage(Set<AuthenticatorInfo> authInfoSet) {
        final Iterator<AuthenticatorInfo> i = authInfoSet.iterator();
        // Which element counts as first depends on the iteration order of the given Set, and that
        // element alone supplies the AAID and user verification value.
        final AuthenticatorInfo first = i.hasNext() ? i.next() : null;
        // An empty set gives an entry with null text and a verification value of 0 and skips the
        // null checks below, so calling validate on it would throw.
        if (first == null) {
            Log.w(TAG, "AuthenticatorInfo is null");
            this.mTitle = null;
            this.mDescription = null;
            this.mIcon = null;
            this.mAaID = null;
            this.mUserVerification = 0;
        } else {
            String title = first.getTitle();
            String description = first.getDescription();
            String icon = first.getIcon();
            String aaID = first.getAaid();
            Integer userVerification = first.getUserVerification();

            // Several authenticators are merged into one entry; a merged entry has no icon
            while (i.hasNext()) {
                final AuthenticatorInfo item = i.next();
                description = new StringBuffer(description).append("\n")
                        .append(item.getTitle())
                        .append(": ")
                        .append(item.getDescription()).toString();
                title = new StringBuffer(title).append(" + ")
                        .append(item.getTitle()).toString();
                icon = null;
            }

            this.mTitle = title;
            this.mDescription = description;
            this.mIcon = icon;
            this.mAaID = aaID;
            this.mUserVerification = userVerification;

            Preconditions.checkState(null != this.mTitle, "mTitle is NULL");
            Preconditions.checkState(null != this.mDescription, "mDescription is NULL");
        }
    }

    /**
     * Gson fills the fields without running the set constructor, so validate is called here to
     * check the title and description again. A parse error and a null result both end as
     * IllegalArgumentException.
     */
    public static AuthenticatorInfoMessage fromJson(String json) {
        final Gson gson = new Gson();
        boolean valid;
        AuthenticatorInfoMessage result;
        try {
            result = gson.fromJson(json, AuthenticatorInfoMessage.class);
            valid = result != null;
        } catch (Exception e) {
            Log.d(TAG, "Occured exception", e);
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(valid, "gson.fromJson() return NULL");
        result.validate();
        return result;
    }

    /**
     * With length 30, a 100-character string becomes its first 30 characters plus " ...". Null,
     * empty and strings no longer than length come back unchanged.
     */
    private String toSummaryMessage(String message, int length) {
        String result = message;
        boolean needToSummary = (result != null && !result.isEmpty() && length < message.length());

        if (needToSummary) {
            result = message.substring(0, length) + " ...";
        }

        return result;
    }

    public String getAaID() {
        return mAaID;
    }

    /**
     * Returns null when the icon is absent (as for merged entries), lacks the PNG data URL prefix
     * or is not valid base64. BitmapFactory also returns null when the decoded bytes are not an
     * image it can read.
     */
    public Bitmap getBitmapIcon() {
        Bitmap result = null;
        if (this.mIcon == null || !this.mIcon.startsWith(AuthenticatorInfoMessage.DATA_URL_SCHEME_ICON)) {
            Log.d(TAG, "The mIcon string is invalid" + "(mIcon=" + mIcon + ")");
        } else {
            final String base64Image = this.mIcon.substring(AuthenticatorInfoMessage.DATA_URL_SCHEME_ICON.length());
            try {
                byte[] buf = BaseEncoding.base64().decode(base64Image);
                result = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "BaseEncoding.base64().decode(mIcon) is failed.", e);
                result = null;
            }
        }

        return result;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public Integer getUserVerification() {
        return this.mUserVerification;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // The icon is cut to 30 characters so that long base64 data does not flood the output.
        return "AuthenticatorInfoMessage" +
                "{" +
                "mTitle='" + this.mTitle + "'" +
                ", mDescription='" + this.mDescription + "'" +
                ", mIcon='" + toSummaryMessage(this.mIcon, 30) + "'" +
                "}";
    }

    @Override
    public void validate() {
        Preconditions.checkState(null != this.mTitle, "mTitle is NULL");
        Preconditions.checkState(null != this.mDescription, "mDescription is NULL");
        Preconditions.checkState(null != this.mTitle, "mTitle is NULL");
    }
}
