package com.zennelor.nexsign.client.uma.sdk.builder;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.common.base.Joiner;
import com.zennelor.nexsign.client.uma.sdk.common.UMAConstants;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;
import com.zennelor.nexsign.client.uma.sdk.util.TimeBasedOneTimePasswordUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UmaUriBuilder {

    /**
     * Fields are public, so callers can set them directly as well as through the setters. Unset
     * fields stay null and reach both outputs as the text "null".
     */
    public String operation;
    public String tenant;
    public String app;
    public String userId;
    public String serviceId;
    public List<String> authenticators;
    public String clientId;
    public String authorizationCode;
    public String deviceId;
    public String passBizType;
    public String txData;
    public String tcType;
    public String otpId;
    public String transactionIdHash;
    public String otpTrnxCode;
    public String httpHeaderValues;
    public String serverBasedRegistrantId;
    public String serverBasedBioType;
    public boolean offlineOtpEnabled = false;
    public final Context context;

    public UmaUriBuilder(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a fresh builder, so no field values carry over between requests.
     */
    public static UmaUriBuilder getInstance(Context context) {
        return new UmaUriBuilder(context);
    }

    /**
     * Field order here differs from the query built in build(): userId comes after deviceId, and
     * passBizType is last. The order matters because this string is the plaintext of the
     * signature. Null fields appear as "null" and the boolean as "true" or "false". Values are not
     * escaped, so a value containing "|" shifts the apparent field boundaries.
     */
    public final String toDelimitedString() {
        return operation + UMAConstants.DELIMITER +
                tenant + UMAConstants.DELIMITER +
                app + UMAConstants.DELIMITER +
                serviceId + UMAConstants.DELIMITER +
                joinAuthenticators(authenticators) + UMAConstants.DELIMITER +
                clientId + UMAConstants.DELIMITER +
                authorizationCode + UMAConstants.DELIMITER +
                deviceId + UMAConstants.DELIMITER +
                userId + UMAConstants.DELIMITER +
                txData + UMAConstants.DELIMITER +
                tcType + UMAConstants.DELIMITER +
                otpId + UMAConstants.DELIMITER +
                transactionIdHash + UMAConstants.DELIMITER +
                httpHeaderValues + UMAConstants.DELIMITER +
                serverBasedRegistrantId + UMAConstants.DELIMITER +
                serverBasedBioType + UMAConstants.DELIMITER +
                offlineOtpEnabled + UMAConstants.DELIMITER +
                otpTrnxCode + UMAConstants.DELIMITER +
                passBizType;
    }

    /**
     * Joins with "+", the separator that UMAConstants.AUTHENTICATOR_DELIMITER splits on. Example:
     * ["uaf-face","offline-otp"] gives "uaf-face+offline-otp". A single element gives itself, an
     * empty or null list gives "", and a null element is appended as "null".
     */
    public final String joinAuthenticators(List<String> authenticators) {
        if (authenticators == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Iterator iterator = authenticators.iterator();

        if (iterator.hasNext()) {
            builder.append(((String) (iterator.next())));
        }

        while (iterator.hasNext()) {
            builder.append("+").
                    append((String) iterator.next());
        }
        return builder.toString();
    }

    /**
     * Copies each field into a local, so the query text uses one snapshot of the values.
     * toDelimitedString and joinAuthenticators below still read the fields directly.
     */
    public String build() {

        String tmpOperation = operation;
        String tmpTenant = tenant;
        String tmpApp = app;
        String tmpServiceId = serviceId;
        String tmpUserId = userId;
        String tmpAuthenticators = joinAuthenticators(authenticators);
        String tmpClientId = clientId;
        String tmpAuthorizationCode = authorizationCode;
        String tmpDeviceId = deviceId;
        String tmpPassBizType = passBizType;
        String tmpTxData = txData;
        String tmpTcType = tcType;
        String tmpOtpId = otpId;
        String tmpTransactionIdHash = transactionIdHash;
        String tmpHttpHeaderValues = httpHeaderValues;
        String tmpServerBasedRegistrantId = serverBasedRegistrantId;
        String tmpServerBasedBioType = serverBasedBioType;
        boolean tmpOfflineOtpEnabled = offlineOtpEnabled;
        String tmpOtpTrnxCode = otpTrnxCode;

        // Encryption keys are derived from time-based one-time passwords over the device serial and its halves.
        String serial = Build.SERIAL;
        // Example: an 11-character serial gives half = 5, so the first part is characters 0-4 and
        // the second is 5-10. With an odd length the extra character goes to the second half. An
        // empty serial gives two empty halves.
        int end = serial.length();
        int half = end / 2;
        String idPart1 = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(serial.substring(0, half));
        String idPart2 = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(serial.substring(half, end));
        String serialIdData = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(serial);

        // Each key is an OTP repeated twice, which doubles its length. The three keys differ only
        // in which part of the serial fed the OTP.
        String key1 = idPart1 + idPart1;
        String key2 = idPart2 + idPart2;
        String key3 = serialIdData + serialIdData;

        // The signature is computed before the query because it is embedded as the query's last
        // field. It encrypts the delimited form with key2 and passes key3 as the third argument to
        // encodeAES, the same third argument the outer encryption uses.
        String signature = CryptoUtil.encodeAES(key2, toDelimitedString(), key3);

        String uri = UMAConstants.UMA_PROTOCOL + UMAConstants.HOST;
        uri += CryptoUtil.encodeAES(key1,
                UMAConstants.OPERATION_KEY_OPERATION + UMAConstants.EQUAL + tmpOperation +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_TENANT + UMAConstants.EQUAL + tmpTenant +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_APP + UMAConstants.EQUAL + tmpApp +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_SERVICE_ID + UMAConstants.EQUAL + tmpServiceId +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_USER_ID + UMAConstants.EQUAL + tmpUserId +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_AUTHENTICATORS +
                        UMAConstants.EQUAL + tmpAuthenticators +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_CLIENT_ID + UMAConstants.EQUAL + tmpClientId +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_AUTHORIZATION_CODE +
                        UMAConstants.EQUAL + tmpAuthorizationCode +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_DEVICE_ID + UMAConstants.EQUAL + tmpDeviceId +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_PASS_BIZ_TYPE + UMAConstants.EQUAL + tmpPassBizType +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_TX_DATA + UMAConstants.EQUAL + tmpTxData +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_TC_TYPE + UMAConstants.EQUAL + tmpTcType +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_OTP_ID + UMAConstants.EQUAL + tmpOtpId +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_TRANSACTION_ID_HASH +
                        UMAConstants.EQUAL + tmpTransactionIdHash +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_HTTP_HEADER_VALUES +
                        UMAConstants.EQUAL + tmpHttpHeaderValues +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_SERVER_BASED_REGISTRANT_ID +
                        UMAConstants.EQUAL + tmpServerBasedRegistrantId +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_SERVER_BASED_BIO_TYPE +
                        UMAConstants.EQUAL + tmpServerBasedBioType +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_OFFLINE_OTP_ENABLED +
                        UMAConstants.EQUAL + tmpOfflineOtpEnabled +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_OTP_TRNX_CODE +
                        UMAConstants.EQUAL + tmpOtpTrnxCode +
                        UMAConstants.AMPERSAND + UMAConstants.OPERATION_KEY_SIGNATURE + UMAConstants.EQUAL + signature,
                key3);
        return uri;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getServerBasedBioType() {
        return serverBasedBioType;
    }

    public String getServerBasedRegistrantId() {
        return serverBasedRegistrantId;
    }

    public String getTransactionIdHash() {
        return transactionIdHash;
    }

    public UmaUriBuilder setApp(String app) {
        this.app = app;
        return this;
    }

    public UmaUriBuilder setAuthenticators(List<String> authenticators) {
        this.authenticators = authenticators;
        return this;
    }

    public UmaUriBuilder setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
        return this;
    }

    public UmaUriBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public UmaUriBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Joins the map as key_value pairs separated by "|" in the map's iteration order, so {a=1,
     * b=2} becomes "a_1|b_2". It then Base64-encodes the result with the URL-safe alphabet, which
     * removes the "|" that would otherwise collide with DELIMITER in toDelimitedString. Without
     * NO_WRAP, Android's encoder also appends a newline. Guava's joiner throws
     * NullPointerException on a null key or value.
     */
    public UmaUriBuilder setHttpHeaderValues(Map extraKeyValues) {
        String requestString = Joiner.on("|").withKeyValueSeparator("_").join(extraKeyValues);
        this.httpHeaderValues = Base64.encodeToString(requestString.getBytes(), Base64.URL_SAFE);
        return this;
    }

    /**
     * Rendered as "true" or "false" in both the delimited string and the query; the default is
     * false.
     */
    public UmaUriBuilder setOfflineOtpEnable(boolean enable) {
        this.offlineOtpEnabled = enable;
        return this;
    }


    public UmaUriBuilder setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public UmaUriBuilder setOtpId(String otpId) {
        this.otpId = otpId;
        return this;
    }

    /**
     * Returns void, unlike most setters here, so it cannot sit in a setter chain; the same holds
     * for the next three setters.
     */
    public void setOtpTrnxCode(String otpTrnxCode) {
        this.otpTrnxCode = otpTrnxCode;
    }

    public void setPassBizType(String passBizType) {
        this.passBizType = passBizType;
    }

    public void setServerBasedBioType(String serverBasedBioType) {
        this.serverBasedBioType = serverBasedBioType;
    }

    public void setServerBasedRegistrantId(String serverBasedRegistrantId) {
        this.serverBasedRegistrantId = serverBasedRegistrantId;
    }

    public UmaUriBuilder setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public UmaUriBuilder setTcType(String tcType) {
        this.tcType = tcType;
        return this;
    }

    public UmaUriBuilder setTenant(String tenant) {
        this.tenant = tenant;
        return this;
    }

    public UmaUriBuilder setTransactionIdHash(String transactionIdHash) {
        this.transactionIdHash = transactionIdHash;
        return this;
    }

    public UmaUriBuilder setTxData(String txData) {
        this.txData = txData;
        return this;
    }

    public UmaUriBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
