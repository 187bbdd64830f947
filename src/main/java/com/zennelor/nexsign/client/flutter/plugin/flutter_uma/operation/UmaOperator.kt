/*
 * Static helpers that run UmaDevKit operations (authenticator lookup, registration,
 * authentication, OTP retrieval and deregistration). Each helper builds a parameter with
 * UmaSpecUtil, attaches optional HTTP headers and calls the kit with the given activity. Results
 * come back through a new UmaOperationListenerImpl that wraps the caller's UmaCallback. The first
 * builder argument is a fixed string code for each operation. The policy id is either passed in by
 * the caller or fixed to "otp" or "offline-otp". No state is shared between calls apart from the
 * constant names below.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.operation

import android.app.Activity
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.callback.common.UmaCallback
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.uma.UmaOperationListenerImpl
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.uma.UmaSpecUtil
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit

class UmaOperator {
  companion object {
    val TAG: String = UmaOperator::class.java.name
    /**
     * Fixed policy ids that the OTP helpers use in place of a caller-supplied policyId.
     */
    val POLICY_ID_OTP = "otp"
    val POLICY_ID_OFFLINE_OTP = "offline-otp"
    /**
     * Header names for the map given to setHttpHeaderValues; Authorization is set only by the
     * deregistration helpers, as a Bearer token.
     */
    val NEXSIGN_AUTHORIZATION_KEY = "Authorization"
    val NEXSIGN_JTI_SLIM_KEY = "Nexsign-JTI-Slim"
    val NEXSIGN_RP_FACET_KEY = "Nexsign-RP-Facet"

    /**
     * Uses code "90" with a null policy id and no extra headers; the slot that requestReg fills
     * from dvcBioYn gets "empty" here.
     */
    fun getTargetAuthenticators(
      activity: Activity,
      nexsignUrl: String,
      userId: String,
      tenantId: String,
      appId: String,
      clientId: String,
      deviceId: String,
      webCallback: UmaCallback
    ) {
      UmaDevKit.getAuthenticators(
        nexsignUrl,
        activity,
        UmaSpecUtil.getUmaParameter(
          "90",
          userId,
          tenantId,
          appId,
          clientId,
          deviceId,
          "empty",
          null
        ),
        UmaOperationListenerImpl(webCallback),
        null
      )
    }

    /**
     * Builds a code "20" parameter with the caller's policyId. nexsignUrl may be null here and is
     * passed to the kit as is.
     */
    fun requestAuth(
      activity: Activity,
      jtiSlim: String?,
      rpFacet: String?,
      nexsignUrl: String?,
      userId: String,
      tenantId: String,
      appId: String,
      clientId: String,
      deviceId: String,
      policyId: String,
      webCallback: UmaCallback
    ) {
      val umaParameter = UmaSpecUtil.getUmaParameter(
        "20",
        userId,
        tenantId,
        appId,
        clientId,
        deviceId,
        "empty",
        policyId
      )
      val httpHeaderValues = HashMap<String, String>()
      // JTI-Slim and RP-Facet are each added only when non-null, so a null input leaves the header
      // out instead of sending an empty value.
      if (jtiSlim != null) {
        httpHeaderValues[NEXSIGN_JTI_SLIM_KEY] = jtiSlim
      }
      if (rpFacet != null) {
        httpHeaderValues[NEXSIGN_RP_FACET_KEY] = rpFacet
      }
      // The map is attached even when both inputs are null, in which case the parameter carries an
      // empty header map.
      umaParameter.setHttpHeaderValues(httpHeaderValues)
      UmaDevKit.authenticate(
        nexsignUrl, activity,
        umaParameter,
        UmaOperationListenerImpl(webCallback), null
      )
    }

    /**
     * Deregisters with code "40" and the caller's policyId; umaToken is sent as the Authorization
     * header, for example token abc becomes "Bearer abc". JTI-Slim and RP-Facet are never sent on
     * this path.
     */
    fun requestDereg(
      activity: Activity,
      umaToken: String,
      nexsignUrl: String,
      userId: String,
      tenantId: String,
      appId: String,
      clientId: String,
      deviceId: String,
      policyId: String,
      webCallback: UmaCallback
    ) {
      val umaParameter = UmaSpecUtil.getUmaParameter(
        "40",
        userId,
        tenantId,
        appId,
        clientId,
        deviceId,
        "empty",
        policyId
      )
      val httpHeaderValues = HashMap<String, String>()
      httpHeaderValues[NEXSIGN_AUTHORIZATION_KEY] = "Bearer $umaToken"
      umaParameter.setHttpHeaderValues(httpHeaderValues)
      UmaDevKit.deregister(
        nexsignUrl,
        activity,
        umaParameter,
        UmaOperationListenerImpl(webCallback),
        null
      )
    }

    /**
     * Same flow as requestDereg, but the policy id is fixed to "otp".
     */
    fun requestDeregOTP(
      activity: Activity,
      umaToken: String,
      nexsignUrl: String,
      userId: String,
      tenantId: String,
      appId: String,
      clientId: String,
      deviceId: String,
      webCallback: UmaCallback
    ) {
      val umaParameter = UmaSpecUtil.getUmaParameter(
        "40",
        userId,
        tenantId,
        appId,
        clientId,
        deviceId,
        "empty",
        POLICY_ID_OTP
      )
      val httpHeaderValues = HashMap<String, String>()
      httpHeaderValues[NEXSIGN_AUTHORIZATION_KEY] = "Bearer $umaToken"
      umaParameter.setHttpHeaderValues(httpHeaderValues)
      UmaDevKit.deregister(
        nexsignUrl,
        activity,
        umaParameter,
        UmaOperationListenerImpl(webCallback),
        null
      )
    }

    /**
     * Uses getUmaOtpParameter with code "21", policy "otp" and the given otpId, and passes false
     * as the last flag, while the offline and OTP registration paths pass true. The slot that gets
     * "empty" in the other helpers gets an empty string here.
     */
    fun requestGetOTP(
      activity: Activity,
      jtiSlim: String?,
      rpFacet: String?,
      nexsignUrl: String?,
      userId: String,
      tenantId: String,
      appId: String,
      clientId: String,
      deviceId: String,
      otpId: String,
      webCallback: UmaCallback
    ) {
      val umaParameter = UmaSpecUtil.getUmaOtpParameter(
        "21",
        userId,
        tenantId,
        appId,
        clientId,
        deviceId,
        "",
        POLICY_ID_OTP,
        otpId,
        false
      )
      val httpHeaderValues = HashMap<String, String>()
      if (jtiSlim != null) {
        httpHeaderValues[NEXSIGN_JTI_SLIM_KEY] = jtiSlim
      }
      if (rpFacet != null) {
        httpHeaderValues[NEXSIGN_RP_FACET_KEY] = rpFacet
      }
      umaParameter.setHttpHeaderValues(httpHeaderValues)
      UmaDevKit.authenticate(
        nexsignUrl, activity,
        umaParameter,
        UmaOperationListenerImpl(webCallback), null
      )
    }

    /**
     * Offline variant of the same "21" code: policy "offline-otp", a null otpId, flag true and no
     * header map, so no JTI-Slim or RP-Facet value can be forwarded.
     */
    fun requestGetOfflineOTP(
      activity: Activity,
      nexsignUrl: String?,
      userId: String,
      tenantId: String,
      appId: String,
      clientId: String,
      deviceId: String,
      webCallback: UmaCallback
    ) {
      UmaDevKit.authenticate(
        nexsignUrl, activity,
        UmaSpecUtil.getUmaOtpParameter(
          "21",
          userId,
          tenantId,
          appId,
          clientId,
          deviceId,
          "",
          POLICY_ID_OFFLINE_OTP,
          null,
          true
        ),
        UmaOperationListenerImpl(webCallback), null
      )
    }

    /**
     * Registration with code "10" passes the caller's dvcBioYn and policyId to the builder. It
     * sets the authorization code on the parameter before the headers; both headers are optional,
     * as in requestAuth.
     */
    fun requestReg(
      activity: Activity,
      jtiSlim: String?,
      authorizationCode: String,
      rpFacet: String?,
      nexsignUrl: String,
      userId: String,
      tenantId: String,
      appId: String,
      clientId: String,
      deviceId: String,
      dvcBioYn: String,
      policyId: String,
      umaCallback: UmaCallback
    ) {
      val umaParameter = UmaSpecUtil.getUmaParameter(
        "10",
        userId,
        tenantId,
        appId,
        clientId,
        deviceId,
        dvcBioYn,
        policyId
      )
      umaParameter.setAuthorizationCode(authorizationCode)
      val httpHeaderValues = HashMap<String, String>()
      if (jtiSlim != null) {
        httpHeaderValues[NEXSIGN_JTI_SLIM_KEY] = jtiSlim
      }
      if (rpFacet != null) {
        httpHeaderValues[NEXSIGN_RP_FACET_KEY] = rpFacet
      }
      umaParameter.setHttpHeaderValues(httpHeaderValues)
      UmaDevKit.register(
        nexsignUrl, activity,
        umaParameter,
        UmaOperationListenerImpl(umaCallback), null
      )
    }

    /**
     * OTP registration has no jtiSlim parameter, so RP-Facet is the only header it can add. The
     * policy is fixed to "otp", otpId is null and the flag is true.
     */
    fun requestRegOTP(
      activity: Activity,
      authorizationCode: String,
      rpFacet: String?,
      nexsignUrl: String,
      userId: String,
      tenantId: String,
      appId: String,
      clientId: String,
      deviceId: String,
      dvcBioYn: String,
      umaCallback: UmaCallback
    ) {
      val umaParameter = UmaSpecUtil.getUmaOtpParameter(
        "10",
        userId,
        tenantId,
        appId,
        clientId,
        deviceId,
        dvcBioYn,
        POLICY_ID_OTP,
        null,
        true
      )
      umaParameter.setAuthorizationCode(authorizationCode)
      val httpHeaderValues = HashMap<String, String>()
      if (rpFacet != null) {
        httpHeaderValues[NEXSIGN_RP_FACET_KEY] = rpFacet
      }
      umaParameter.setHttpHeaderValues(httpHeaderValues)
      UmaDevKit.register(
        nexsignUrl, activity,
        umaParameter,
        UmaOperationListenerImpl(umaCallback), null
      )
    }
  }
}
