/*
 * Reports which offline authenticators have template info stored on the device for this user,
 * without any network call. processOperationRequest requires a userId, builds the list with
 * getOfflineAuthenticators and returns it to the listener in an "authenticators" extra.
 * getOfflineAuthenticators checks each authenticator type through hasTemplateInfo, which reads
 * OfflineLocalDataManager. processOperationResponse does nothing, since no result ever comes back.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation to get accounts of offline authenticators.
 */
public final class UmaOffLineAccountOperation extends UmaOperation {

    public UmaOffLineAccountOperation(final NetworkMessage nwModel,
                               Activity activity,
                               UmaParameters umaParameters,
                               final UmaDevKit.UmaOperationListener listener,
                               MessageConverter messageConverter) {
        super(activity, listener, umaParameters, nwModel, messageConverter);
        this.activity = activity;
    }

    public UmaOffLineAccountOperation(String baseUrl,
                               Activity activity,
                               UmaParameters umaParameters,
                               UmaDevKit.UmaOperationListener listener,
                               MessageConverter messageConverter) {
        // Builds the path from the parameters, for example tenant "t1", app "a1", user "u1" and
        // device "d1" give "t1/a1/uma/v2/users/u1/authenticators?deviceId=d1".
        this(new NetworkMessage(baseUrl,
                        umaParameters.getTenant() + "/"
                                + umaParameters.getApp() + "/"
                                + "uma" + "/"
                                + "v2" + "/"
                                + "users" + "/"
                                + umaParameters.getUserId() + "/"
                                + "authenticators" + "?"
                                + "deviceId=" + umaParameters.getDeviceId(),
                        null),
                activity, umaParameters, listener, messageConverter);
    }

    @Override
    public void processOperationRequest() {

        // A null or empty userId fails with the mandatory-field code, and no list is built.
        if (parameters.getUserId() == null || parameters.getUserId().isEmpty()) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_MANDATORY.getCode(), "Invalid Parameter Field [userId]: Mandatory");
            return;
        }

        // The result comes from local storage only, so once the userId check passes, the status is
        // always SUCCESS.
        int statusCode = UmaStatusCode.SUCCESS.getCode();

        Intent authenticatorsIntent = new Intent();
        UmaAuthenticators umaAuthenticators = new UmaAuthenticators(getOfflineAuthenticators());
        authenticatorsIntent.putExtra("authenticators", umaAuthenticators);

        listener.onSuccess(statusCode, authenticatorsIntent);
    }

    @Override
    public void processOperationResponse(Intent intent) {
        // not used.
    }

    public final boolean hasTemplateInfo(String authenticatorType) {
        return OfflineLocalDataManager.isExistTemplateInfo(activity, authenticatorType, parameters);
    }

    /**
     * The list starts with fingerprint, passcode and OTP entries; a face entry is added when
     * either face module is present, and face-voice and voice entries are added only with the
     * Sensory module. For example, with only the SDS module present, the list has four entries.
     */
    public final List<UmaAuthenticator> getOfflineAuthenticators() {
        List<UmaAuthenticator> authenticators = new ArrayList<>();

        authenticators.add(new UmaAuthenticator("offline-fingerprint", hasTemplateInfo("offline-fingerprint"), ""));
        authenticators.add(new UmaAuthenticator("offline-passcode", hasTemplateInfo("offline-passcode"),""));
        authenticators.add(new UmaAuthenticator("offline-otp", hasTemplateInfo("offline-otp"), ""));
        if (UAFAuthenticatorChecker.isExistSDSFaceBiometricsModule() || UAFAuthenticatorChecker.isExistSensoryBiometricsModule()) {
            authenticators.add(new UmaAuthenticator("offline-face", hasTemplateInfo("offline-face"), ""));
        }
        if (UAFAuthenticatorChecker.isExistSensoryBiometricsModule()) {
            authenticators.add(new UmaAuthenticator("offline-face-voice", hasTemplateInfo("offline-face-voice"), ""));
            authenticators.add(new UmaAuthenticator("offline-voice", hasTemplateInfo("offline-voice"), ""));
        }

        return authenticators;
    }
}
