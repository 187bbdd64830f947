/*
 * Two lowercase constants; name() returns exactly "remote" or "local".
 */
package com.zennelor.nexsign.spec.dgauth;

public enum AuthenticatorHint {
  remote,
  local;
}
