/*
 * JSON shape returned to Flutter; status stays -1 unless set, and callers pass empty strings for
 * fields that don't apply.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.dto

data class UmaResult(
    var status: Int = -1,
    var errorCode: String? = "",
    var data: String? = ""
)
