/*
 * Transport names as string constants, plus a mapping from numeric attachment hint codes to those
 * names.
 */
package com.zennelor.nexsign.spec.fido2.constants;

import com.zennelor.nexsign.spec.common.registry.AttachmentHint;

public class AuthenticatorTransport {
  public static final String USB = "usb";
  public static final String NFC = "nfc";
  public static final String BLE = "ble";
  public static final String INTERNAL = "internal";

  /**
   * All four comma-joined: "usb,nfc,ble,internal".
   */
  public static final String ALL = USB + "," + NFC + "," + BLE + "," + INTERNAL;

  // Maps a known attachment hint value to its transport name; null for anything else.
  public static String getAuthenticatorTransport(Integer nexsignAttachmentHint) {
    if (AttachmentHint.contains(nexsignAttachmentHint)) {
      // The switch unboxes the Integer, so it runs only after contains accepts the value; several
      // codes share one transport, e.g. 0x10 and 0x18 both give "nfc".
      switch (nexsignAttachmentHint) {
        case 0x01:
          return AuthenticatorTransport.INTERNAL;
        case 0x02:
        case 0x04:
        case 0x06:
          return AuthenticatorTransport.USB;
        case 0x10:
        case 0x18:
          return AuthenticatorTransport.NFC;
        case 0x20:
        case 0x28:
          return AuthenticatorTransport.BLE;
      }
    }
    // Also reached when an accepted value has no case.
    return null;
  }
}
