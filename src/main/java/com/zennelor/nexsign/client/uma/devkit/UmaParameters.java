/*
 * Carries the inputs for one client operation and is Serializable. There are two ways to build it:
 * from values given directly by the caller, or from an encrypted query string. The query string is
 * decrypted with keys derived from the device serial through TimeBasedOneTimePasswordUtil, split
 * into key=value pairs, checked against an encrypted signature and then copied into fields. On the
 * query path, empty values and the text "null" become null. Setters let callers fill in codes and
 * flags after construction.
 */
package com.zennelor.nexsign.client.uma.devkit;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.common.base.Splitter;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;
import com.zennelor.nexsign.client.uma.sdk.util.TimeBasedOneTimePasswordUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UmaParameters implements Serializable {

    private final String operation;
    private final String tenant;
    private final String app;
    private final String userId;
    private final String serviceId;
    private final String txData;
    private final String tcType;
    private final String clientId;

    /**
     * Neither constructor fills this; it is set only through setExtension.
     */
    private Map<String, String> extension;
    private final ArrayList<String> targetAuthenticators;

    /**
     * A raw Map; the query constructor stores a HashMap copy, which is the type UmaDevKit requires
     * before adding it to the Intent.
     */
    private Map httpHeaderValues;

    private String deviceId;
    private String dvcBioYn;
    private String authorizationCode;
    private String passBizType;

    private boolean isOfflineOtpEnabled;

    private String otpId;
    private String otpTrnxCode;
    private String transactionIdHash;

    private String systemTypeCode;

    private String serverBasedBioType;
    private String serverBasedRegistrantId;

    /**
     * Stays false unless setSbaOp is called, since neither constructor sets it.
     */
    private boolean isSbaOp;

    /**
     * The direct constructor leaves authorizationCode, otpId, otpTrnxCode, transactionIdHash,
     * systemTypeCode, the server-based fields, extension and header values null, and both flags
     * false, until setters run.
     */
    public UmaParameters(String operation, String tenant, String app, String userId, String deviceId, String dvcBioYn, String serviceId, ArrayList<String> targetAuthenticators, String clientId, String passBizType, String txData, String tcType) {
        this.operation = operation;
        this.tenant = tenant;
        this.app = app;
        this.userId = userId;

        this.deviceId = deviceId;
        this.dvcBioYn = dvcBioYn;
        this.serviceId = serviceId;
        this.targetAuthenticators = targetAuthenticators;
        this.clientId = clientId;
        this.passBizType = passBizType;
        this.txData = txData;
        this.tcType = tcType;
    }

    /**
     * Build.SERIAL is split at length >> 1, so a 9-character serial gives a 4-character first half
     * and a 5-character second half. Each half and the whole serial pass through
     * TimeBasedOneTimePasswordUtil, and each result is doubled to form a key. The first-half key
     * decrypts the query, the second-half key decrypts the signature, and the whole-serial key is
     * the IV for both. Decryption and the signature check succeed only if the query was built with
     * these same derived values.
     */
    public UmaParameters(String query, Context context) {

        String serialNumber = Build.SERIAL;
        int index = serialNumber.length() >> 1;

        String firstHalf = serialNumber.substring(0, index);

        String secondHalf = serialNumber.substring(index, serialNumber.length());

        String firstPassword = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(firstHalf);

        String firstKey = firstPassword + firstPassword;

        String secondPassword = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(secondHalf);

        String secondKey = secondPassword + secondPassword;

        String forIvPassword = TimeBasedOneTimePasswordUtil.generateTimeStampOneTimePassword(serialNumber);
        String forIvKey = forIvPassword + forIvPassword;

        String parameterString = decrypt(firstKey, query, forIvKey);

        // Pairs are split on "&" and each pair on its first "=", so a value may itself contain
        // "=". A later duplicate key overwrites an earlier one, and a pair with no "=" makes
        // substring throw StringIndexOutOfBoundsException.
        String[] parameterList = parameterString.split("&");

        Map<String, String> parameters = new HashMap<String, String>();

        for (String keyValuePair : parameterList) {
            int equalIndex = keyValuePair.indexOf("=");
            String key = keyValuePair.substring(0, equalIndex);
            String value = keyValuePair.substring(equalIndex + 1);

            parameters.put(key, value);
        }

        // The signature is checked before any field is assigned, so on a mismatch the constructor
        // throws and no instance is produced.
        boolean isVerified = verifySignature(parameters, secondKey, forIvKey);

        if (!isVerified) {
            throw new IllegalStateException("signature error");
        }

        operation = getParameter(parameters, "operation");
        tenant = getParameter(parameters, "tenant");
        app = getParameter(parameters, "app");
        userId = getParameter(parameters, "username");
        deviceId = getParameter(parameters, "deviceId");

        // Read with plain get, so an empty or "null" value is kept as is, unlike the fields read
        // through getParameter.
        serviceId = parameters.get("serviceId");
        String authenticatorsStr = parameters.get("authenticators");
        // Authenticator ids are joined with "+". The escaped regex turns "id1+id2" into two
        // entries, and a value with no "+" gives a one-element list.
        String[] affStrArray = authenticatorsStr.split("\\+");
        targetAuthenticators = new ArrayList(Arrays.asList(affStrArray));
        clientId = getParameter(parameters, "clientId");
        authorizationCode = getParameter(parameters, "authorizationCode");
        passBizType = getParameter(parameters, "passBizType");

        txData = getParameter(parameters, "txData");
        tcType = getParameter(parameters, "tcType");
        otpId = getParameter(parameters, "otpId");
        otpTrnxCode = getParameter(parameters, "otpTrnxCode");
        transactionIdHash = getParameter(parameters, "transactionIdHash");

        serverBasedRegistrantId = getParameter(parameters, "serverBasedRegistrantId");
        serverBasedBioType = getParameter(parameters, "serverBasedBioType");

        // Only the exact lowercase text "true" turns the flag on; anything else leaves it false.
        String offlineOtpEnabledStr = getParameter(parameters, "offlineOtpEnabled");
        if (offlineOtpEnabledStr != null && offlineOtpEnabledStr.equals("true")) {
            isOfflineOtpEnabled = true;
        }

        // Decoded with flags 0 | 8 (DEFAULT plus URL_SAFE), then split into entries on "|" with
        // "_" between name and value, so "A_1|B_2" gives {A=1, B=2}. Guava's MapSplitter throws on
        // a duplicate name or an entry without "_". Its result is unmodifiable, so it is copied
        // into a HashMap, which also satisfies UmaDevKit's HashMap check.
        String parameterBody = getParameter(parameters, "httpHeaderValues");
        if (parameterBody != null) {
            String httpHeaderValuesStr = new String(Base64.decode(parameterBody, 0 | 8));
            Map httpHeaderValues = Splitter.on("|").withKeyValueSeparator("_").split(httpHeaderValuesStr);

            this.httpHeaderValues = new HashMap(httpHeaderValues);
        }
    }

    public final String decrypt(String key, String cipherText, String iv) {
        return CryptoUtil.decodeAES(key, cipherText, iv);
    }

    /**
     * Treats a missing key, an empty value and any case of "null" as absent, so "", "NULL" and
     * "null" all return null.
     */
    public final String getParameter(Map<String, String> parameters, String parameterKey) {
        String parameterValue = parameters.get(parameterKey);

        if (parameterValue == null || parameterValue.isEmpty() || parameterValue.equalsIgnoreCase("null")) {
            return null;
        }

        return parameterValue;
    }

    /**
     * Rebuilds the signed text from the raw, not yet normalised map values: 19 fields in a fixed
     * order joined by "|". A missing key contributes the text "null" through string concatenation,
     * so the signed text must render absent fields the same way. The decrypted signature must
     * match exactly.
     */
    public final boolean verifySignature(Map<String, String> parameters, String key, String iv) {

        String decryptedSignature = CryptoUtil.decodeAES(key, parameters.get("signature"), iv);
        String rawSignature = parameters.get("operation") + "|"
                             + parameters.get("tenant") + "|"
                             + parameters.get("app") + "|"
                             + parameters.get("serviceId") + "|"
                             + parameters.get("authenticators") + "|"
                             + parameters.get("clientId") + "|"
                             + parameters.get("authorizationCode") + "|"
                             + parameters.get("deviceId") + "|"
                             + parameters.get("username") + "|"
                             + parameters.get("txData") + "|"
                             + parameters.get("tcType") + "|"
                             + parameters.get("otpId") + "|"
                             + parameters.get("transactionIdHash") + "|"
                             + parameters.get("httpHeaderValues") + "|"
                             + parameters.get("serverBasedRegistrantId") + "|"
                             + parameters.get("serverBasedBioType") + "|"
                             + parameters.get("offlineOtpEnabled") + "|"
                             + parameters.get("otpTrnxCode") + "|"
                             + parameters.get("passBizType");

        return rawSignature.equals(decryptedSignature);
    }

    public String getApp() {
        return app;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDvcBioYn() {
        return dvcBioYn;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public Map getHttpHeaderValues() {
        return httpHeaderValues;
    }

    public String getOperation() {
        return operation;
    }

    public String getOtpId() {
        return otpId;
    }

    public String getOtpTrnxCode() { return otpTrnxCode; }

    public String getPassBizType() {
        return passBizType;
    }

    public String getServerBasedBioType() {
        return serverBasedBioType;
    }

    public String getServerBasedRegistrantId() {
        return serverBasedRegistrantId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getSystemTypeCode() {
        return systemTypeCode;
    }

    public ArrayList<String> getTargetAuthenticators() {
        return targetAuthenticators;
    }

    public String getTcType() {
        return tcType;
    }

    public String getTenant() {
        return tenant;
    }

    public String getTransactionIdHash() { return transactionIdHash; }

    public String getTxData() {
        return txData;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isOfflineOtpEnabled() {
        return isOfflineOtpEnabled;
    }

    public boolean isSbaOp() {
        return isSbaOp;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDvcBioYn(String dvcBioYn) {
        this.dvcBioYn = dvcBioYn;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public void setHttpHeaderValues(Map httpHeaderValues) {
        this.httpHeaderValues = httpHeaderValues;
    }

    public void setOfflineOtpEnabled(boolean offlineOtpEnabled) {
        isOfflineOtpEnabled = offlineOtpEnabled;
    }

    /**
     * Accepted only when operation is "21"; for any other operation the id is dropped and false
     * returned, so otpId stays null there.
     */
    public boolean setOtpId(String otpId) {
        if ("21".equals(operation)) {
            this.otpId = otpId;
            return true;
        }
        return false;
    }

    public void setOtpTrnxCode(String otpTrnxCode) {
        this.otpTrnxCode = otpTrnxCode;
    }

    public void setPassBizType(String passBizType) {
        this.passBizType = passBizType;
    }

    public void setSbaOp(boolean sbaOp) {
        isSbaOp = sbaOp;
    }

    public void setServerBasedBioType(String serverBasedBioType) {
        this.serverBasedBioType = serverBasedBioType;
    }

    public void setServerBasedRegistrantId(String serverBasedRegistrantId) {
        this.serverBasedRegistrantId = serverBasedRegistrantId;
    }

    public void setSystemTypeCode(String systemTypeCode) {
        this.systemTypeCode = systemTypeCode;
    }

    public void setTransactionIdHash(String transactionIdHash) {
        this.transactionIdHash = transactionIdHash;
    }
}
