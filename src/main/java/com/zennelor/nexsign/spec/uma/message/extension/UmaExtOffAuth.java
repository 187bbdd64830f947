/*
 * Holds the offline-authentication extension fields as optional strings, with Lombok generating a
 * getter and setter for each. The Jackson annotation leaves null fields out of the serialized
 * output. validate checks nothing, so any mix of set and unset fields is accepted.
 */
package com.zennelor.nexsign.spec.uma.message.extension;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zennelor.nexsign.util.JsonHelper;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UmaExtOffAuth extends UmaExtensionMessage {
    private String deleteOfflineKey;
    private String keyAlg;
    private String offlineAuthenticationEnabled;
    private String offlineAuthenticationKeyRegistered;
    private String offlineLogs;
    private String offlinePubKey;
    private String offlineSeed;
    private String regAssertion;
    private String uafRegInfo;

    @Override
    public void validate() {
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
