/*
 * Builds the intent for one UAF client operation, launches it through the shared static activity
 * and sends the returned intent to onSuccess or the callback. The constructors that take an
 * Activity all chain down to the (Activity, String) one. That constructor asks the app selector
 * for the installed client app, copies its package, class suffix and SDS package into static
 * fields, resolves the target component and creates the intent with the intent type. The outer
 * constructors then add the message, the response code or the channel bindings. Subclasses supply
 * the log tag and override onSuccess and getUafIntentType.
 */
package uaf.asm.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BaseBundle;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.OperationCallback;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

/**
 * FidoOperation Class implementation for allowing FIDO Client Sdk to operate through Android Intents.
 */
public abstract class FidoOperation implements Operation {
    /**
     * Shared by every instance and overwritten by each constructor that takes an Activity.
     * resolveComponent, the launch methods and setSdsClientEnabled all read it, so the most
     * recently constructed operation decides which activity does the launching.
     */
    public static Activity activity;

    /**
     * Passed to startActivityForResult in execute; it stays 0 unless setRequestCode is called.
     */
    public int requestCode;
    /**
     * Must be set before setResult takes the error branch, because it is called there without a
     * null check.
     */
    public OperationCallback callback = null;
    public ComponentName component = null;

    public final Intent intent;
    public FidoOperation(Activity activity, UafMessage message, int responseCode) {
        this(activity, message, "UAF_OPERATION_COMPLETION_STATUS");
        // Stored as a short, so values outside the short range wrap. Example: 40000 becomes
        // -25536.
        intent.putExtra("responseCode", (short) responseCode);
    }

    public FidoOperation(Activity activity, UafMessage message, String intentType) {
        this(activity, intentType);
        intent.putExtra("message", message.toJson());
    }

    public FidoOperation(Activity activity, UafMessage message, String channelBindingsJson, int responseCode) {
        // Sends a plain UAF_OPERATION carrying the message JSON, with the channel-bindings JSON
        // added as its own extra.
        this(activity, message, "UAF_OPERATION");
        intent.putExtra("channelBindings", channelBindingsJson);
    }

    public abstract String getLogTag();

    /**
     * Builds one "key: value" line per extra and skips null values. A null intent or an intent
     * without extras gives an empty string, and any exception while reading the extras is logged
     * and returns a fixed message.
     */
    public String dumpIntent(Intent intent) {
        if (intent == null) {
            Log.v(getLogTag(), "intent is null");
            return "";
        }

        try {
            BaseBundle bundle = intent.getExtras();
            if (bundle == null) {
                return "";
            }

            String string = "";
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }

                string += key + ": " + value.toString() + "\n";
            }

            return string;
        } catch (Exception e) {
            Log.w(getLogTag(), "Message: " + e.getMessage());
            return "Intend dump failure";
        }
    }

    public FidoOperation(Activity activity, String intentType) {
        FidoOperation.activity = activity;

        // The selector is told to select the installed app first, so the getSelectedApp calls
        // below read that choice.
        AuthenticatorAppSelector.getInstance(FidoOperation.activity).selectInstalledApp();
        packageName = AuthenticatorAppSelector.getInstance(FidoOperation.activity).getSelectedApp().getPackageName();
        classNameSuffix = AuthenticatorAppSelector.getInstance(FidoOperation.activity).getSelectedApp().getClassNameSuffix();
        sdsClientPackage = AuthenticatorAppSelector.getInstance(FidoOperation.activity).getSelectedApp().getSdsClientPackage();

        // Resolved only after the static app fields are set, because resolveComponent builds the
        // component from them once an activity is present.
        component = resolveComponent(false);

        intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intent.setType("application/fido.uaf_client+json");
        intent.setComponent(component);
        intent.putExtra("UAFIntentType", intentType);
    }

    /**
     * Static, so the app chosen by the latest Activity constructor applies to every later
     * instance, including those made by the constructor without an activity.
     */
    public static String packageName;
    public static String classNameSuffix;
    public static String sdsClientPackage;


    /**
     * This constructor sets neither the activity nor the app fields; component is resolved from
     * the values already held in the static fields.
     */
    public FidoOperation(UafMessage message, int responseCode) {
        component = resolveComponent(false);
        intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intent.setType("application/fido.uaf_client+json");
        intent.setComponent(component);
        intent.putExtra("UAFIntentType", "UAF_OPERATION_COMPLETION_STATUS");
        intent.putExtra("message", message.toJson());
        intent.putExtra("responseCode", (short) responseCode);
    }

    /**
     * Routes the intent to the SDS client's OxygenActivity when enabled,
     * otherwise to the selected client app.
     *
     * @param enabled Set 'true' to use the SDS client.
     * @return Operation instance
     */
    @Override
    public final Operation setSdsClientEnabled(boolean enabled) {
        // The component is replaced first. When SDS is enabled, setClassName then retargets the
        // intent to that class name inside the calling activity's own package.
        component = resolveComponent(enabled);
        intent.setComponent(component);

        if (enabled) {
            ComponentName oxygenComponent = new ComponentName("com.zennelor.nexsign.client.uaf.client", "com.zennelor.nexsign.client.uaf.client.OxygenActivity");
            intent.setClassName(activity.getBaseContext(), oxygenComponent.getClassName());
        }

        return this;
    }

    @Override
    public final Operation setOrigin(String origin) {
        intent.putExtra("origin", origin);
        return this;
    }

    @Override
    public final Operation setNextPolicyEnabled(boolean enabled) {
        intent.putExtra("next_policy", enabled);
        return this;
    }

    @Override
    public final Operation setRequestCode(int rc) {
        requestCode = rc;
        return this;
    }

    public final void setCallback(OperationCallback callback) {
        this.callback = callback;
    }


    public final boolean startActivity() {
        // Launches without asking for a result; otherwise it makes the same checks as execute.
        Log.v("j0", "startActivity IntentData:\n" + dumpIntent(intent));

        ComponentName componentName = intent.getComponent();
        // A component whose package name is exactly one space is not launched, and false is
        // returned without logging.
        if (componentName.getPackageName().equals(" ")) {
            return false;
        }

        String logString;
        try {
            activity.startActivity(intent);
            // Passing 0 and 0 turns off the transition animation between activities.
            activity.overridePendingTransition(0, 0);
            return true;
        } catch (ActivityNotFoundException e) {
            logString = "There is no available FIDO client on this system.";
        } catch (SecurityException e) {
            logString = "Unable to access FIDO client: " + componentName;
        }

        Log.e("j0", logString);
        return false;
    }

    /**
     * Launch FIDO client activity.
     * @return true if launched a new activity. In other cases return false.
     */
    @Override
    public boolean execute() {
        Log.v(getLogTag(), "startActivityForResult IntentData:\n" + dumpIntent(intent));

        ComponentName componentName = intent.getComponent();
        if (componentName.getPackageName().equals(" ")) {
            return false;
        }

        String logString;
        try {
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(0, 0);
            return true;
        } catch (ActivityNotFoundException e) {
            logString = "There is no available FIDO client on this system.";
        } catch (SecurityException e) {
            logString = "Unable to access FIDO client : " + componentName;
        }

        Log.e(getLogTag(), logString);
        return false;
    }

    @Override
    public final void setResult(int requestCode, int resultCode, Intent intentData) {
        Log.v(getLogTag(), "setResult requestCode: " + requestCode + ", resultCode: " + resultCode +
                ", IntentData:\n" + dumpIntent(intentData));

        // errorCode starts at 255 and is read from the reply only when the reply's intent type
        // matches this operation's and its component name matches the requested component. Any
        // failed check leaves 255 and leads to onError.
        short errorCode = 255;
        if (intentData == null) {
            Log.d(getLogTag(), "Intent data is null");
        } else {
            String uafIntentType = intentData.getStringExtra("UAFIntentType");
            if (uafIntentType == null || !uafIntentType.equals(getUafIntentType())) {
                Log.d(getLogTag(), "UafIntentType is null, non-supported intentType or not same intent type with request.");
            } else {
                String componentName = intentData.getStringExtra("componentName");
                if (componentName == null || !componentName.equals(component.toString())) {
                    Log.d(getLogTag(), "Component name is not sds fido client.");
                } else {
                    errorCode = intentData.getShortExtra("errorCode", (short) 255);
                }
            }
        }

        // Success needs both errorCode 0 and RESULT_OK. Example: RESULT_OK with a mismatched
        // intent type still calls callback.onError(255).
        if (errorCode == 0 && Activity.RESULT_OK == resultCode) {
            onSuccess(intentData);
        } else {
            callback.onError(errorCode);
        }
    }

    /**
     * The default throws UnsupportedOperationException, so a subclass that does not override it
     * throws when setResult reaches the success branch.
     */
    public void onSuccess(Intent intentData) {
        throw new UnsupportedOperationException();
    }

    public String getUafIntentType() {
        throw new UnsupportedOperationException();
    }

    /**
     * When there is no activity yet, or SDS is requested, the fixed SDS client component is
     * returned. Otherwise the class name is the package name with the suffix appended. Example:
     * package p with suffix .Main gives class p.Main.
     */
    public static ComponentName resolveComponent(boolean isSdsClient) {
        if (activity == null || isSdsClient) {
            return new ComponentName("com.zennelor.nexsign.client.uaf.client",
                    "com.zennelor.nexsign.client.uaf.client.OxygenActivity");
        } else {
            return new ComponentName(packageName, packageName + classNameSuffix);
        }
    }
}
