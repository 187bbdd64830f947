/*
 * Builds the SBA extension entries for UMA request and response parameter maps from a biometric
 * template cached on the device. Both methods read the extension map from UmaParameters and parse
 * it into an UmaExtSba. They load the template stored under "SBA"+tenant+app+clientId with the
 * name "SBA"+userId+bioType, gzip it, base64url-encode it, and hash that encoded string with
 * SHA-256. They write back the hash, the device type "SBA_ANDROID" and a numeric user-verification
 * value. A null return means no extension is added; for user registration a missing template is
 * also reported to the listener.
 */
package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation;

import android.content.Context;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.security.SbaBioTemplateManager;
import com.zennelor.nexsign.client.uma.devkit.util.CompressionUtil;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtSba;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtensionMessage;

import java.io.IOException;
import java.util.Map;

public final class SbaUmaExtension {

    private SbaUmaExtension() {

    }

    /**
     * Accepts either a JSON string under "sba" or a flat map keyed by SBA_USR_OP_TYPE, and returns
     * the same shape it received. The template hash is only attached when a template exists and
     * compression and hashing succeed.
     */
    public static Map<String, String> addRequestExtensionForSBA(Context context,
                                                                UmaParameters umaParameters,
                                                                UmaDevKit.UmaOperationListener umaOperationListener) {
        Map<String, String> requestExtension = umaParameters.getExtension();
        UmaExtSba umaExtSba = null;
        boolean mapType = false;

        // Returns null when there is no extension map or neither recognised key is present, so the
        // caller sends no SBA data.
        if (requestExtension == null || (
                requestExtension.get("sba") == null &&
                        requestExtension.get("SBA_USR_OP_TYPE") == null)) {
            return null;
        }
        // The "sba" JSON takes precedence. Otherwise the whole map's toString() is parsed, and
        // mapType records that the result must be rebuilt with toMap() rather than put back under
        // "sba".
        if (requestExtension.get("sba") != null) {
            umaExtSba = UmaExtensionMessage.fromJson(
                    requestExtension.get("sba"),
                    UmaExtSba.class);

        } else if (requestExtension.get("SBA_USR_OP_TYPE") != null) {
            umaExtSba = UmaExtensionMessage.fromJson(requestExtension.toString(),
                    UmaExtSba.class);
            mapType = true;
        }
        if (umaExtSba == null) {
            return null;
        }
        String bioType = umaExtSba.getBioType();
        String userId = umaExtSba.getUsrId();
        String base64UrlUnpaddedData = null;

        // Expired cached templates are purged before the lookup for every operation except
        // registration, using the same store key as the read below.
        if (!"SBA_OP_USER_REG".equals(umaExtSba.getUsrOpType())) {
            SbaBioTemplateManager.checkAndRemoveExpiredCache(context, "SBA" +
                    umaParameters.getTenant() +
                    umaParameters.getApp() +
                    umaParameters.getClientId());
        }
        // Get the user biometric information running on that device which is stored in the device.
        byte[] bioTemplateData =
                SbaBioTemplateManager.getBiometricsTemplateFile(context,
                        "SBA" + umaParameters.getTenant() +
                                umaParameters.getApp() + umaParameters.getClientId(),
                        "SBA" + userId + bioType);

        // Registration cannot go on without a cached template, so the listener gets
        // SD_CACHE_SAVE_FAIL and no extension is returned.
        if (bioTemplateData == null && "SBA_OP_USER_REG".equals(umaExtSba.getUsrOpType())) {
            umaOperationListener.onFailure(UmaStatusCode.SD_CACHE_SAVE_FAIL.getCode(),
                    "SBA template save failed - There's no template");
            return null;
        }

        // Other operation types continue without a template and simply send no hash.
        if (null != bioTemplateData) {
            byte[] gzipInputData = new byte[0];

            try {
                // If compression throws, the encoded string stays null and the hash step below is
                // skipped, with nothing reported.
                gzipInputData = CompressionUtil.compress(bioTemplateData);
                // Base64UrlUnpadded encode
                base64UrlUnpaddedData = BaseEncoding.base64Url().encode(gzipInputData);
            } catch (IOException e) {
            }
            byte[] hashMsgData = null;

            if (null != base64UrlUnpaddedData) {
                hashMsgData = CryptoUtil.getSHA256Bytes(context, base64UrlUnpaddedData);

                if (null != hashMsgData) {
                    // Base64UrlUnpadded encode
                    umaExtSba.setTemplateHash(BaseEncoding.base64Url().encode(hashMsgData));
                }
            }
        }
        umaExtSba.setUsrDvcType("SBA_ANDROID");
        // The bio type is turned into a numeric string by UAFAuthenticatorChecker and parsed; a
        // non-numeric result would throw NumberFormatException.
        umaExtSba.setUsrVrfctn(Integer.parseInt(
                UAFAuthenticatorChecker.convertUserVerificationIntoNumericString(bioType)));

        // A flat map input is replaced by a new map from toMap(). A JSON input updates the
        // caller's own map in place.
        if (mapType) {
            requestExtension = umaExtSba.toMap();
        } else {
            requestExtension.put("sba", umaExtSba.toJson());
        }
        return requestExtension;
    }

    /**
     * Unlike the request side, only the "sba" JSON form is accepted. Both the JSON and a set of
     * flat SBA_* keys are updated in the caller's map, which is also returned.
     */
    public static Map<String, String> addResponseExtensionForSBA(Context context,
                                                                 UmaParameters umaParameters,
                                                                 UmaDevKit.UmaOperationListener umaOperationListener) {
        Map<String, String> responseExtension = umaParameters.getExtension();
        if (responseExtension == null || responseExtension.get("sba") == null) {
            return null;
        }

        UmaExtSba umaExtSba = null;
        umaExtSba = UmaExtensionMessage.fromJson(responseExtension.get("sba"),
                UmaExtSba.class);

        String bioType = umaExtSba.getBioType();
        String userId = umaExtSba.getUsrId();
        String base64UrlUnpaddedData = null;
        // Get the user biometric information running on that device which is stored in the device.
        byte[] bioTemplateData = SbaBioTemplateManager.getBiometricsTemplateFile(context, "SBA" +
                        umaParameters.getTenant() + umaParameters.getApp() + umaParameters.getClientId(),
                "SBA" + userId + bioType);

        // Without a template nothing is returned for any operation type, but only registration
        // reports the failure to the listener.
        if (bioTemplateData == null) {
            if ("SBA_OP_USER_REG".equals(umaExtSba.getUsrOpType())) {
                umaOperationListener.onFailure(UmaStatusCode.SD_CACHE_SAVE_FAIL.getCode(),
                        "SBA template save failed - There's no template");
            }
            return null;
        }

        byte[] gzipInputData = new byte[0];

        // Here a compression failure is reported as SD_CACHE_SAVE_FAIL for every operation type
        // and stops the method.
        try {
            gzipInputData = CompressionUtil.compress(bioTemplateData);
            base64UrlUnpaddedData = BaseEncoding.base64Url().encode(gzipInputData);
        } catch (IOException e) {
            // An exception occurred, return SD_CACHE_SAVE_FAIL and an exception message.
            umaOperationListener.onFailure(UmaStatusCode.SD_CACHE_SAVE_FAIL.getCode(),
                    "SBA template save failed - IO Exception occurs");
            return null;
        }

        byte[] hashMsgData = null;
        String base64HashedStr = null;

        hashMsgData = CryptoUtil.getSHA256Bytes(context, base64UrlUnpaddedData);

        // Only registration embeds the full encoded template; other operations send just its hash,
        // so the server compares by hash.
        if ("SBA_OP_USER_REG".equals(umaExtSba.getUsrOpType())) {
            umaExtSba.setTemplate(base64UrlUnpaddedData);
        }

        if (null != hashMsgData) {
            // Base64UrlUnpadded encode
            base64HashedStr = BaseEncoding.base64Url().encode(hashMsgData);
            umaExtSba.setTemplateHash(base64HashedStr);
        }

        responseExtension.put("SBA_USR_OP_TYPE", responseExtension.get("SBA_USR_OP_TYPE"));
        // The flat keys repeat the verification value and device type outside the JSON so that
        // readers of either form see them.
        final String verificationType = UAFAuthenticatorChecker.convertUserVerificationIntoNumericString(bioType);
        responseExtension.put("SBA_USR_VRF_CTN", verificationType);
        responseExtension.put("SBA_USR_DVC_TYPE", "SBA_ANDROID");

        umaExtSba.setUsrVrfctn(Integer.parseInt(
                UAFAuthenticatorChecker.convertUserVerificationIntoNumericString(bioType)));
        umaExtSba.setUsrDvcType("SBA_ANDROID");

        // The JSON is written last so that it includes every setter change made above.
        responseExtension.put("sba", umaExtSba.toJson());
        return responseExtension;
    }
}
