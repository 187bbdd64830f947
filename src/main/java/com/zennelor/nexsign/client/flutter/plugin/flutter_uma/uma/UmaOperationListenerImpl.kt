package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.uma

import android.content.Intent
import com.google.gson.Gson
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.callback.common.UmaCallback
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit

/**
 * Replies an operation's outcome through the plugin's callback: on success the result extras as a
 * JSON object, on failure the UMA status code.
 */
class UmaOperationListenerImpl(private val callback: UmaCallback) : UmaDevKit.UmaOperationListener {
    override fun onSuccess(requestId: Int, intent: Intent?) {
        val extras = intent?.extras
        // Each extra becomes a JSON member under its key; no intent or no extras gives "{}".
        callback.success(Gson().toJson(extras?.keySet()?.associateWith { extras.get(it) } ?: emptyMap<String, Any>()))
    }

    override fun onFailure(error: Int, message: String?) {
        // The code is sent as a decimal string, so 12 becomes "12".
        callback.fail(error.toString())
    }

    override fun onCancel() {
        callback.cancel()
    }
}
