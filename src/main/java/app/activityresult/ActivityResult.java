package app.activityresult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A simple wrapper for a result code and the Intent returned from an Activity.
 */
@SuppressLint("BanParcelableUsage")
public final class ActivityResult implements Parcelable {

    /**
     * Rebuilds instances from the layout written by writeToParcel.
     */
    public static final Creator<ActivityResult> CREATOR =
            new Creator<ActivityResult>() {
                @Override
                public ActivityResult createFromParcel(Parcel parcel) {
                    return new ActivityResult(parcel);
                }

                @Override
                public ActivityResult[] newArray(int length) {
                    return new ActivityResult[length];
                }
            };

    /**
     * The Intent object being returned from the Activity.
     */
    public final Intent data;

    /**
     * The Result code being returned from the Activity.
     */
    public final int resultCode;

    /**
     * Basic constructor that just takes in the result code and the resulting Intent.
     *
     * @param resultCode The Result code being returned from the Activity.
     * @param data       The Intent object being returned from the Activity.
     */
    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the int flag tells whether an
     * Intent follows, and 0 means data is null.
     */
    public ActivityResult(Parcel in) {
        resultCode = in.readInt();
        data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
    }

    /**
     * Names the two standard codes and falls back to the number for custom ones.
     */
    public static String resultCodeToString(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            case Activity.RESULT_OK:
                return "RESULT_OK";
            default:
                return String.valueOf(resultCode);
        }
    }

    public Intent getData() {
        return this.data;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ActivityResult{"
                + "resultCode=" + resultCodeToString(resultCode)
                + ", data=" + data
                + '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(resultCode);
        out.writeInt(data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(out, flags);
        }
    }
}
