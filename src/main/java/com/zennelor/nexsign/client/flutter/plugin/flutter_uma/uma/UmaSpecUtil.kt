/*
 * Builds UmaParameters for the plugin's operations. The OTP variant starts from the plain
 * parameters and then sets its two OTP fields on the same object.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.uma

import com.zennelor.nexsign.client.uma.devkit.UmaParameters

/**
 * Builds the UmaParameters of the plugin's operations; the policy id is the one target
 * authenticator (none for op 90).
 */
object UmaSpecUtil {
    fun getUmaParameter(operation: String, userId: String, tenantId: String, appId: String, clientId: String, deviceId: String,
                        dvcBioYn: String, policyId: String?): UmaParameters {
        // A null policy id gives an empty authenticator list; any other id gives a list holding
        // just that id.
        val authenticators = if (policyId == null) arrayListOf() else arrayListOf(policyId)
        // The arguments are positional, so their order here must match the UmaParameters
        // constructor. The five slots not supplied here are passed as null.
        return UmaParameters(operation, tenantId, appId, userId, deviceId, dvcBioYn, null, authenticators, clientId, null, null, null)
    }

    fun getUmaOtpParameter(operation: String, userId: String, tenantId: String, appId: String, clientId: String, deviceId: String,
                           dvcBioYn: String, policyId: String, otpId: String?, offlineOtpEnabled: Boolean): UmaParameters {
        // policyId cannot be null here, so the authenticator list always holds exactly one id.
        val parameters = getUmaParameter(operation, userId, tenantId, appId, clientId, deviceId, dvcBioYn, policyId)
        parameters.setOtpId(otpId)
        parameters.setOfflineOtpEnabled(offlineOtpEnabled)
        return parameters
    }
}
