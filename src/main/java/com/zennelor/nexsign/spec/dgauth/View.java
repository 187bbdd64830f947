/*
 * Two lowercase constants whose name() gives exactly "pc" or "mobile".
 */
package com.zennelor.nexsign.spec.dgauth;

public enum View {
  pc,
  mobile;
}
