/*
 * Turns UmaCallback outcomes into a single Flutter MethodChannel reply. Each of success, fail and
 * cancel moves to the UI thread and returns a Gson-serialized UmaResult whose status tells the
 * outcome apart.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.callback.common

import android.app.Activity
import com.google.gson.Gson
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.constants.UmaResultConstant
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.dto.UmaResult
import io.flutter.plugin.common.MethodChannel

class UmaCallbackImpl(private val activity: Activity, private val result: MethodChannel.Result) :
    UmaCallback {
    override fun success(data: String?) {
        activity.runOnUiThread {
            result.success(Gson().toJson(UmaResult(UmaResultConstant.SUCCESS, "", data)))
        }
    }

    override fun fail(message: String?) {
        activity.runOnUiThread {
            // A failure is still delivered through result.success, so the Dart side has to read
            // the status field instead of expecting a platform error.
            result.success(Gson().toJson(UmaResult(UmaResultConstant.ERROR, message, "")))
        }
    }

    override fun cancel() {
        activity.runOnUiThread {
            result.success(Gson().toJson(UmaResult(UmaResultConstant.CANCEL, "", "")))
        }
    }
}
