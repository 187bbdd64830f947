/*
 * Ten session states; ordinal() follows declaration order, so reordering changes ordinal values.
 */
package com.zennelor.nexsign.spec.dgauth;

public enum DgauthSessionStatus {
  /**
   * AuthSession's Status
   */
  BINDING,
  REQUESTED,
  PUSHED,
  LAUNCHED,
  PROVED,
  COMPLETED,
  FAILED,
  REMOVED,
  CANCELED,
  DISCONNECTED;

}
