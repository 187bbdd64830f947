/*
 * Holds the inputs for one server-based authentication request. The constructor fixes six values:
 * operation, tenant, app, clientId, deviceId and bioType. The remaining fields are optional, start
 * as null and are filled through setters. Being Serializable, the object can be serialized only
 * while any map and list set on it hold serializable contents.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * <pre>
 *   API 사용 규격
 *     UmaSba에 사용되는 파라미터 규격
 * </pre>
 */
public class UmaSbaParameters implements Serializable {
    private final String app;
    private final String bioType;
    private final String clientId;
    private final String deviceId;
    private final String operation;
    private final String tenant;

    private Map<String, String> extension;
    private String authorizationCode;
    private Map httpHeaderValues;
    private String registrantId;
    private ArrayList<String> targetAuthenticators;
    private String tcType;
    private String txData;
    private String userId;

    /**
     * Parameters arrive in the order operation, tenant, app, clientId, deviceId, bioType. All are
     * Strings, so swapped arguments compile and are stored unchecked.
     */
    public UmaSbaParameters(String operation, String tenant, String app, String clientId,
                     String deviceId, String bioType) {
        this.operation = operation;
        this.tenant = tenant;
        this.app = app;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.bioType = bioType;
    }

    public String getApp() {
        return app;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getBioType() {
        return bioType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map getHttpHeaderValues() {
        return httpHeaderValues;
    }

    public String getOperation() {
        return operation;
    }

    public String getRegistrantId() {
        return registrantId;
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

    public String getTxData() {
        return txData;
    }

    public String getUserId() {
        return userId;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    /**
     * Takes a raw Map with no key or value types, so any entry types are accepted and callers
     * reading it back must cast.
     */
    public void setHttpHeaderValues(Map httpHeaderValues) {
        this.httpHeaderValues = httpHeaderValues;
    }

    public void setRegistrantId(String registrantId) {
        this.registrantId = registrantId;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getTargetAuthenticators, which hands out the same list.
     */
    public void setTargetAuthenticators(ArrayList<String> targetAuthenticators) {
        this.targetAuthenticators = targetAuthenticators;
    }

    public void setTcType(String tcType) {
        this.tcType = tcType;
    }

    public void setTxData(String txData) {
        this.txData = txData;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
