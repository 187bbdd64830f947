/*
 * Bridges a Flutter method channel named "flutter_uma" to native Android code: each incoming call
 * is routed through three dispatchers in a fixed order (platform queries, key/value storage
 * through UmaWbcStorage, then the Uma flows through UmaOperator), and whichever recognises the
 * method name handles it. Missing required arguments get a JSON-encoded UmaResult with status 0
 * and code "101001" as a normal success reply. Storage and platform calls reply synchronously,
 * while Uma calls pass the Flutter Result to a UmaCallbackImpl and return without replying
 * themselves. All handlers share the activity field, so an activity must be attached before any
 * call that reads it.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.annotation.NonNull
import com.google.gson.Gson
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.callback.common.UmaCallbackImpl
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.dto.UmaResult
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.operation.UmaOperator
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.storage.UmaWbcStorage
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.uma.SignatureUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

/** FlutterUmaPlugin */
class FlutterUmaPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Registration path that uses a PluginRegistry.Registrar instead of the FlutterPlugin
     * callbacks; it builds a separate plugin instance and sets its activity directly, so the
     * handlers can use it without onAttachedToActivity having run.
     */
    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "flutter_uma")
            val plugin = FlutterUmaPlugin()
            plugin.activity = registrar.activity()
            channel.setMethodCallHandler(plugin)
        }
    }

    /**
     * Set only in onAttachedToEngine; the registrar path in the companion keeps its channel in a
     * local variable instead.
     */
    private lateinit var channel: MethodChannel
    /**
     * Read by nearly every handler; if a call arrives before it is set, the access throws and
     * onMethodCall turns that into an error reply.
     */
    private lateinit var activity: Activity

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * The channel name must match the one the Dart side and registerWith use, or calls never reach
     * this handler.
     */
    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "flutter_uma")
        channel.setMethodCallHandler(this);
    }

    /**
     * Both detach callbacks leave the old activity reference in place; it is only replaced when a
     * new binding attaches.
     */
    override fun onDetachedFromActivity() {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    /**
     * Clearing the handler stops further calls from reaching this instance once the engine lets go
     * of it.
     */
    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null);
    }

    /**
     * Each dispatcher returns true once it has taken ownership of the reply, so at most one of
     * them handles a given call; the method names they match are disjoint, so the order only
     * decides which checks run first.
     */
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        try {
            if (platformMethodCall(call, result)) {
                return
            }
            if (wbcMethodCall(call, result)) {
                return
            }
            if (umaMethodCall(call, result)) {
                return
            }

            // Reached only when no dispatcher recognised the method name.
            result.notImplemented()
        } catch (e: Exception) {
            // Any exception thrown while a handler runs, including an uninitialised activity or an
            // empty URL, is reported here with the exception text as the code and the method name
            // in the message.
            result.error(
                e.toString(),
                "Error at Android ${call.method}()",
                e
            )
        }
    }

    /**
     * After a configuration change the activity is a new instance, so the field is swapped for it
     * before any further call uses it.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Handles calls that only query or act on the device and app, replying synchronously; returns
     * false for any other name so the next dispatcher can try it.
     */
    fun platformMethodCall(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        // A null method name is treated as unhandled rather than matching any branch.
        when(call.method ?: return false) {
            "getAppHash" -> {
                result.success(SignatureUtils.getAppHash(activity))
            }
            "getPlatformVersion" -> {
                result.success("${Build.VERSION.RELEASE}")
            }
            "getBiometryType" -> {
                // The reply is only "fpt" when the package manager reports the fingerprint
                // feature; every other device, including one with other biometric hardware, gets
                // "Empty".
                val pm = activity.packageManager
                val btype = if (pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
                    "fpt"
                else
                    "Empty"
                result.success(btype)
            }
            "batteryOptimizationView" -> {
                // The reply below is sent right after the settings screen is started, not after
                // the user returns from it.
                showApplicationDetailActivity()
                result.success(null)
            }
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Opens the system app-details screen for this package, but only when the app is not already
     * exempt from battery optimisation; if it is exempt nothing is shown.
     */
    fun showApplicationDetailActivity() {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        val result = powerManager.isIgnoringBatteryOptimizations(activity.packageName)
        if (!result) {
            // The package URI scheme with this app's package name makes the settings screen open
            // on this app rather than a list of apps.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
        }
    }

    /**
     * Routes the Uma flows to one helper each; every helper returns true, so a matched name is
     * always treated as handled and only an unknown name falls through to notImplemented.
     */
    fun umaMethodCall(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        when (call.method ?: return false) {
            "getTarget" -> {
                return umaMethodCallGetTarget(call, result)
            }
            "umaReg" -> {
                return umaMethodCallUmaReg(call, result)
            }
            "umaRegOtp" -> {
                return umaMethodCallUmaRegOtp(call, result)
            }
            "umaAuth" -> {
                return umaMethodCallUmaAuth(call, result)
            }
            "umaGetOtp" -> {
                return umaMethodCallUmaGetOtp(call, result)
            }
            "umaGetOfflineOtp" -> {
                return umaMethodCallUmaGetOfflineOtp(call, result)
            }
            "umaDereg" -> {
                return umaMethodCallUmaDereg(call, result)
            }
            "umaDeregOtp" -> {
                return umaMethodCallUmaDeregOtp(call, result)
            }
            else -> {
                return false
            }
        }
    }

    /**
     * All six arguments are required; on success the normalised URL and the arguments are passed
     * to UmaOperator.getTargetAuthenticators with userName as the userId.
     */
    fun umaMethodCallGetTarget(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        val nexsignUrl = call.argument<String>("nexsignUrl")
        val userName = call.argument<String>("userName")
        val tenantId = call.argument<String>("tenantId")
        val appId = call.argument<String>("appId")
        val clientId = call.argument<String>("clientId")
        val deviceId = call.argument<String>("deviceId")

        // Every argument named in this check is required. If any is missing, the call replies
        // status 0 and error code "101001" and still returns true,
        // so no other dispatcher tries it. The other handlers use the same reply.
        if (nexsignUrl == null || userName == null || tenantId == null || appId == null || clientId == null || deviceId == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        // Normalises the server URL to end in one slash, for example "abc" becomes "abc/" and
        // "abc/" stays as it is; an empty string makes last() throw, which onMethodCall reports as
        // an error.
        val baseUrl = if (nexsignUrl.last() != '/') {
            "${nexsignUrl}/"
        } else {
            nexsignUrl
        }

        // The Result is handed to the callback, so this method returns without replying; true here
        // only marks the call as handled.
        UmaOperator.getTargetAuthenticators(
            activity = activity,
            nexsignUrl = baseUrl,
            userId = userName,
            tenantId = tenantId,
            appId = appId,
            clientId = clientId,
            deviceId = deviceId,
            webCallback = UmaCallbackImpl(activity, result)
        )
        return true
    }

    /**
     * Reads "jtiSlim" into authCode and "authorizationCode" into acKey, so the local names do not
     * match the argument keys.
     */
    fun umaMethodCallUmaReg(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        val authCode = call.argument<String>("jtiSlim")
        val acKey = call.argument<String>("authorizationCode")
        val nexsignRpFacet = call.argument<String>("nexsignRpFacet")
        val nexsignUrl = call.argument<String>("nexsignUrl")
        val userName = call.argument<String>("userName")
        val tenantId = call.argument<String>("tenantId")
        val appId = call.argument<String>("appId")
        val clientId = call.argument<String>("clientId")
        val deviceId = call.argument<String>("deviceId")
        val dvcBioYn = call.argument<String>("dvcBioYn")
        val policyId = call.argument<String>("policyId")

        // authCode and nexsignRpFacet are not part of this check and may reach
        // UmaOperator.requestReg as null.
        if (acKey == null || nexsignUrl == null || userName == null || tenantId == null || appId == null || clientId == null || deviceId == null || policyId == null || dvcBioYn == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val baseUrl = if (nexsignUrl.last() != '/') {
            "${nexsignUrl}/"
        } else {
            nexsignUrl
        }

        // Arguments are passed positionally, so their order here has to follow the requestReg
        // parameter list.
        UmaOperator.requestReg(activity, authCode, acKey, nexsignRpFacet, baseUrl, userName, tenantId, appId, clientId, deviceId, dvcBioYn, policyId, UmaCallbackImpl(activity, result))
        return true
    }

    /**
     * Same shape as the reg handler but with no "jtiSlim" or "policyId" argument.
     */
    fun umaMethodCallUmaRegOtp(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        val acKey = call.argument<String>("authorizationCode")
        val nexsignUrl = call.argument<String>("nexsignUrl")
        val nexsignRpFacet = call.argument<String>("nexsignRpFacet")
        val userName = call.argument<String>("userName")
        val tenantId = call.argument<String>("tenantId")
        val appId = call.argument<String>("appId")
        val clientId = call.argument<String>("clientId")
        val deviceId = call.argument<String>("deviceId")
        val dvcBioYn = call.argument<String>("dvcBioYn")

        // nexsignRpFacet is read but not checked, so it can be passed on as null.
        if (acKey == null || nexsignUrl == null || userName == null || tenantId == null || appId == null || clientId == null || deviceId == null || dvcBioYn == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val baseUrl = if (nexsignUrl.last() != '/') {
            "${nexsignUrl}/"
        } else {
            nexsignUrl
        }

        // Argument order follows the requestRegOTP parameter list.
        UmaOperator.requestRegOTP(activity, acKey, nexsignRpFacet, baseUrl, userName, tenantId, appId, clientId, deviceId, dvcBioYn, UmaCallbackImpl(activity, result))
        return true
    }

    /**
     * Unlike the reg handler, no authorization code is read here, and authCode from "jtiSlim" is
     * passed on without a null check.
     */
    fun umaMethodCallUmaAuth(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        val authCode = call.argument<String>("jtiSlim")
        val nexsignRpFacet = call.argument<String>("nexsignRpFacet")
        val nexsignUrl = call.argument<String>("nexsignUrl")
        val userName = call.argument<String>("userName")
        val tenantId = call.argument<String>("tenantId")
        val appId = call.argument<String>("appId")
        val clientId = call.argument<String>("clientId")
        val deviceId = call.argument<String>("deviceId")
        val policyId = call.argument<String>("policyId")

        // policyId is required here, while authCode and nexsignRpFacet are optional by omission.
        if (nexsignUrl == null || userName == null || tenantId == null || appId == null || clientId == null || deviceId == null || policyId == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val baseUrl = if (nexsignUrl.last() != '/') {
            "${nexsignUrl}/"
        } else {
            nexsignUrl
        }

        // Argument order follows the requestAuth parameter list.
        UmaOperator.requestAuth(activity, authCode, nexsignRpFacet, baseUrl, userName, tenantId, appId, clientId, deviceId, policyId, UmaCallbackImpl(activity, result))
        return true
    }

    /**
     * Requires otpId in addition to the common identifiers; authCode and nexsignRpFacet are
     * forwarded even when null.
     */
    fun umaMethodCallUmaGetOtp(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        val authCode = call.argument<String>("jtiSlim")
        val nexsignRpFacet = call.argument<String>("nexsignRpFacet")
        val nexsignUrl = call.argument<String>("nexsignUrl")
        val userName = call.argument<String>("userName")
        val tenantId = call.argument<String>("tenantId")
        val appId = call.argument<String>("appId")
        val clientId = call.argument<String>("clientId")
        val deviceId = call.argument<String>("deviceId")
        val otpId = call.argument<String>("otpId")

        if (nexsignUrl == null || userName == null || tenantId == null || appId == null || clientId == null || deviceId == null || otpId == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val baseUrl = if (nexsignUrl.last() != '/') {
            "${nexsignUrl}/"
        } else {
            nexsignUrl
        }

        UmaOperator.requestGetOTP(activity, authCode, nexsignRpFacet, baseUrl, userName, tenantId, appId, clientId, deviceId, otpId, UmaCallbackImpl(activity, result))
        return true
    }

    /**
     * Needs only the six common identifiers; no token, facet or code is read for the offline
     * variant.
     */
    fun umaMethodCallUmaGetOfflineOtp(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        val nexsignUrl = call.argument<String>("nexsignUrl")
        val userName = call.argument<String>("userName")
        val tenantId = call.argument<String>("tenantId")
        val appId = call.argument<String>("appId")
        val clientId = call.argument<String>("clientId")
        val deviceId = call.argument<String>("deviceId")

        if (nexsignUrl == null || userName == null || tenantId == null || appId == null || clientId == null || deviceId == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val baseUrl = if (nexsignUrl.last() != '/') {
            "${nexsignUrl}/"
        } else {
            nexsignUrl
        }

        // Argument order follows the requestGetOfflineOTP parameter list.
        UmaOperator.requestGetOfflineOTP(activity, baseUrl, userName, tenantId, appId, clientId, deviceId,  UmaCallbackImpl(activity, result))
        return true
    }

    /**
     * Requires both policyId and umaToken; the token is passed before the URL in the call below.
     */
    fun umaMethodCallUmaDereg(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        val nexsignUrl = call.argument<String>("nexsignUrl")
        val userName = call.argument<String>("userName")
        val tenantId = call.argument<String>("tenantId")
        val appId = call.argument<String>("appId")
        val clientId = call.argument<String>("clientId")
        val deviceId = call.argument<String>("deviceId")
        val policyId = call.argument<String>("policyId")
        val umaToken = call.argument<String>("umaToken")

        // Eight arguments are checked here, the most of any handler.
        if (nexsignUrl == null || userName == null || tenantId == null || appId == null || clientId == null || deviceId == null || policyId == null || umaToken == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val baseUrl = if (nexsignUrl.last() != '/') {
            "${nexsignUrl}/"
        } else {
            nexsignUrl
        }

        UmaOperator.requestDereg(
            activity,
            umaToken,
            baseUrl,
            userName,
            tenantId,
            appId,
            clientId,
            deviceId,
            policyId,
            UmaCallbackImpl(activity, result)
        )

        return true
    }

    /**
     * Same as the dereg handler minus policyId.
     */
    fun umaMethodCallUmaDeregOtp(@NonNull call: MethodCall, @NonNull result: Result): Boolean {
        val nexsignUrl = call.argument<String>("nexsignUrl")
        val userName = call.argument<String>("userName")
        val tenantId = call.argument<String>("tenantId")
        val appId = call.argument<String>("appId")
        val clientId = call.argument<String>("clientId")
        val deviceId = call.argument<String>("deviceId")
        val umaToken = call.argument<String>("umaToken")

        if (nexsignUrl == null || userName == null || tenantId == null || appId == null || clientId == null || deviceId == null || umaToken == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val baseUrl = if (nexsignUrl.last() != '/') {
            "${nexsignUrl}/"
        } else {
            nexsignUrl
        }

        UmaOperator.requestDeregOTP(
            activity,
            umaToken,
            baseUrl,
            userName,
            tenantId,
            appId,
            clientId,
            deviceId,
            UmaCallbackImpl(activity, result)
        )

        return true
    }

    /**
     * Routes the storage calls; each branch returns true, so only an unmatched or null name lets
     * the call continue to the Uma dispatcher.
     */
    fun wbcMethodCall(
        @NonNull call: MethodCall,
        @NonNull result: Result
    ): Boolean {
        return when(call.method ?: return false) {
            "wbcStore" -> wbcMethodCallStore(call, result)
            "wbcModify" -> wbcMethodCallModify(call, result)
            "wbcRemove" -> wbcMethodCallRemove(call, result)
            "wbcIsExist" -> wbcMethodCallIsExist(call, result)
            "wbcGetData" -> wbcMethodCallGetData(call, result)
            else -> false
        }
    }

    /**
     * Reads "value" into data, and replies with whatever UmaWbcStorage.store returns, passed
     * unchanged to the Dart side.
     */
    fun wbcMethodCallStore(
        @NonNull call: MethodCall,
        @NonNull result: Result
    ): Boolean {
        val key = call.argument<String>("key")
        val data = call.argument<String>("value")
        // Both key and value are required; an empty string still passes this check because only
        // null is rejected.
        if (data == null || key == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        // Runs synchronously on the calling thread before the reply is sent.
        val res = UmaWbcStorage.store(activity, key, data)
        result.success(res)
        return true
    }

    /**
     * Same argument rules as store but calls UmaWbcStorage.modify.
     */
    fun wbcMethodCallModify(
        @NonNull call: MethodCall,
        @NonNull result: Result
    ): Boolean {
        val key = call.argument<String>("key")
        val data = call.argument<String>("value")
        if (data == null || key == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        // The storage result is forwarded unchanged, whatever its type.
        val res = UmaWbcStorage.modify(activity, key, data)
        result.success(res)
        return true
    }

    /**
     * Only the key is needed to remove an entry.
     */
    fun wbcMethodCallRemove(
        @NonNull call: MethodCall,
        @NonNull result: Result
    ): Boolean {
        val key = call.argument<String>("key")
        if (key == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val res = UmaWbcStorage.remove(activity, key)
        result.success(res)
        return true
    }

    /**
     * Only the key is needed; the reply is whatever UmaWbcStorage.isExist returns.
     */
    fun wbcMethodCallIsExist(
        @NonNull call: MethodCall,
        @NonNull result: Result
    ): Boolean {
        val key = call.argument<String>("key")
        if (key == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val res = UmaWbcStorage.isExist(activity, key)
        result.success(res)
        return true
    }

    /**
     * Only the key is needed; unlike the other storage calls, the result is adjusted before
     * replying.
     */
    fun wbcMethodCallGetData(
        @NonNull call: MethodCall,
        @NonNull result: Result
    ): Boolean {
        val key = call.argument<String>("key")
        if (key == null) {
            val errorDto = UmaResult(
                status = 0,
                errorCode = "101001"
            )
            val json = Gson().toJson(errorDto)
            result.success(json)
            return true
        }

        val res = UmaWbcStorage.getData(activity, key)
        // A null or empty stored value is sent as "", so the Dart side always receives a string
        // and cannot tell a missing entry from an empty one.
        result.success(if (res.isNullOrEmpty()) "" else res)
        return true
    }
}
