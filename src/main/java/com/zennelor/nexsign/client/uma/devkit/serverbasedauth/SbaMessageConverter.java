package com.zennelor.nexsign.client.uma.devkit.serverbasedauth;

import android.util.Base64;

import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtSba;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtensionMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Sba message converter.
 */
public class SbaMessageConverter {

    /**
     * Convert to shared uma parameters for request biometrics operations uma sba parameters.
     *
     * @param umaParameters the uma parameters
     * @return the uma sba parameters
     */
    public static UmaSbaParameters convertToSharedUmaParametersForRequestBiometricsOperations(UmaParameters umaParameters) {
        // Operation and authorization code are left empty; only tenant, app, client and device
        // come from the input.
        UmaSbaParameters umaSbaParameters = new UmaSbaParameters("", umaParameters.getTenant(), umaParameters.getApp(), umaParameters.getClientId(), umaParameters.getDeviceId(), "");
        // Requires an "sba" entry in the extension map holding JSON for UmaExtSba, because extSba
        // is dereferenced right away.
        UmaExtSba extSba = UmaExtensionMessage.fromJson(umaParameters.getExtension().get("sba"), UmaExtSba.class);
        umaSbaParameters.setUserId(extSba.getUsrId());
        umaSbaParameters.setRegistrantId(extSba.getRegistrantId());
        return umaSbaParameters;
    }

    /**
     * Convert to uma parameters for device op uma parameters.
     *
     * @param umaSbaParameters the uma sba parameters
     * @return the uma parameters
     */
    public static UmaParameters convertToUmaParametersForDeviceOp(UmaSbaParameters umaSbaParameters) {
        // For device operations the device id fills the fourth and fifth slots (user and device),
        // and the sixth is empty, as in the user-op layout.
        UmaParameters umaParameters = new UmaParameters(
                umaSbaParameters.getOperation(),
                umaSbaParameters.getTenant(),
                umaSbaParameters.getApp(),
                umaSbaParameters.getDeviceId(),
                umaSbaParameters.getDeviceId(),
                "",
                null,
                umaSbaParameters.getTargetAuthenticators(),
                umaSbaParameters.getClientId(),
                null,
                null,
                null
        );
        umaParameters.setAuthorizationCode(umaSbaParameters.getAuthorizationCode());
        // Every SBA request is marked with system type "B2B" and the SBA flag, whatever the input
        // says.
        umaParameters.setSystemTypeCode("B2B");

        umaParameters.setSbaOp(true);

        // The "sba" extension carries only the user and registrant ids here, and any earlier
        // extension map is replaced.
        Map<String, String> extension = new HashMap<>();
        UmaExtSba extSba = new UmaExtSba();
        extSba.setUsrId(umaSbaParameters.getUserId());
        extSba.setRegistrantId(umaSbaParameters.getRegistrantId());
        extension.put("sba", extSba.toJson());
        umaParameters.setExtension(extension);

        return umaParameters;
    }

    /**
     * Convert to uma parameters for user op uma parameters.
     *
     * @param umaSbaParameters the uma sba parameters
     * @param txDataDto        the tx data dto
     * @param usrOpType        the usr op type
     * @return the uma parameters
     */
    public static UmaParameters convertToUmaParametersForUserOp(UmaSbaParameters umaSbaParameters, String txDataDto, String usrOpType) {
        // The device id goes in the fifth slot with the sixth left empty, as in the
        // device-op layout.
        UmaParameters umaParameters = new UmaParameters(
                umaSbaParameters.getOperation(),
                umaSbaParameters.getTenant(),
                umaSbaParameters.getApp(),
                umaSbaParameters.getDeviceId(),
                umaSbaParameters.getDeviceId(),
                "",
                null,
                umaSbaParameters.getTargetAuthenticators(),
                umaSbaParameters.getClientId(),
                null,
                Base64.encodeToString(txDataDto.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP),
                "exttc-text"
        );
        umaParameters.setAuthorizationCode(umaSbaParameters.getAuthorizationCode());
        umaParameters.setSystemTypeCode("B2B");

        umaParameters.setSbaOp(true);

        Map<String, String> extension = new HashMap<>();
        UmaExtSba extSba = new UmaExtSba();
        // User ops add bio type, op type and device id to the extension, on top of the ids sent
        // for device ops.
        extSba.setBioType(umaSbaParameters.getBioType());
        extSba.setUsrId(umaSbaParameters.getUserId());
        extSba.setRegistrantId(umaSbaParameters.getRegistrantId());
        extSba.setUsrOpType(usrOpType);
        extSba.setDvcId(umaSbaParameters.getDeviceId());
        extension.put("sba", extSba.toJson());
        umaParameters.setExtension(extension);

        return umaParameters;
    }
}
