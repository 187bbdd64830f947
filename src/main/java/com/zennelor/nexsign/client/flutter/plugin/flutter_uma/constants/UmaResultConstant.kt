/*
 * Integer codes stored in UmaResult.status so that success, error and cancel can be told apart.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.constants

class UmaResultConstant {
    companion object {
        const val SUCCESS = 1
        const val ERROR = 0
        const val CANCEL = 2
    }
}
