/*
 * Mutable holder for the transaction data and user name sent with a request, converted to and from
 * JSON through the shared Gson instance. It runs no validation, so either field may be null or
 * empty after parsing.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * context object of a request from the UAF client to the UAF server.
 */
public class RequestContext {
    /**
     * additional transaction data
     */
    private String transactionData;
    /**
     * user name
     */
    private String userName;

    /**
     * Malformed JSON and a null parse result both end as IllegalArgumentException; field contents
     * are not checked.
     */
    public static RequestContext fromJson(String jsonString) {
        RequestContext instance;
        try {
            instance = GsonHelper.getGson().fromJson(jsonString, RequestContext.class);
            Preconditions.checkArgument(instance != null, "gson.fromJson() return NULL");
        } catch (
                JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        return instance;
    }

    public String getTransactionData() {
        return transactionData;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Setters return this so calls can be chained before toJson.
     */
    public RequestContext setTransactionData(String transactionData) {
        this.transactionData = transactionData;

        return this;
    }

    public RequestContext setUserName(String userName) {
        this.userName = userName;

        return this;
    }

    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }
}
