/*
 * Wraps a list of authenticator data entries for a discovery request and converts it to and from
 * JSON, rejecting a parsed message whose list is missing.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;
import com.zennelor.nexsign.util.JsonHelper;

import java.util.List;

import lombok.Getter;

@Getter
public class UmaDiscoverRequestGet implements Message {
  private final List<UmaAuthenticatorData> umaAuthenticatorDatas;

  public UmaDiscoverRequestGet(List<UmaAuthenticatorData> umaAuthenticatorDatas) {
    this.umaAuthenticatorDatas = umaAuthenticatorDatas;
  }

  /**
   * Deserialize the given json into a UmaDiscoverRequestGet and validate it.
   */
  public static UmaDiscoverRequestGet fromJson(String json) {
    UmaDiscoverRequestGet umaDiscoverRequestGet = JsonHelper.fromJson(json,
        UmaDiscoverRequestGet.class);
    umaDiscoverRequestGet.validate();

    return umaDiscoverRequestGet;
  }

  @Override
  public void validate() {
    // Only a null list is rejected, with an IllegalStateException. An empty list, or null entries
    // inside it, are accepted.
    Preconditions.checkState(umaAuthenticatorDatas != null, "umaAuthenticatorDatas is null");
  }

  @Override
  public String toJson() {
    return JsonHelper.toJson(this);
  }
}
