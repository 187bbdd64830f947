/*
 * Holds the inputs of one UAF operation as final fields that the operation handlers read. isValid
 * requires only context and messenger; the handlers check the other values themselves where they
 * need them.
 */
package uaf.asm.client;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.client.OxygenActivity;

/**
 * The arguments to process UAF operations.
 */
public final class OperationArgs {
    public final Context context;
    public final AsmMessenger messenger;

    /**
     * A message to process.
     */
    public final String uafMessage;

    public final String origin;

    public final String channelBindings;

    public final short responseCode;

    public final String callerPackageName;


    /**
     * context and messenger both take the same activity type, so one activity can fill both roles;
     * the fields store it as a plain Context and as an AsmMessenger.
     */
    public OperationArgs(OxygenActivity context, OxygenActivity messenger, String uafMessage,
            String origin, String channelBindings, short responseCode, String callerPackageName) {
        this.context = context;
        this.messenger = messenger;
        this.uafMessage = uafMessage;
        this.origin = origin;
        this.channelBindings = channelBindings;
        this.responseCode = responseCode;
        this.callerPackageName = callerPackageName;
    }


    /**
     * A null uafMessage, origin, channelBindings or callerPackageName still passes this check.
     */
    public final boolean isValid() {
        return context != null && this.messenger != null;
    }


    @Override
    public final String toString() {
        return "OperationArgs{" +
                "mContext=" + this.context +
                ", mUafMessage='" + this.uafMessage + '\'' +
                ", mOrigin='" + this.origin + '\'' +
                ", mChannelBindings='" + this.channelBindings + '\'' +
                ", mCallerPackageName='" + this.callerPackageName + '\'' +
                ", mResponseCode=" + this.responseCode +
                ", mO2Messenger=" + this.messenger +
                '}';
    }
}
