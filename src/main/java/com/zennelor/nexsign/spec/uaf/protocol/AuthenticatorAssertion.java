package com.zennelor.nexsign.spec.uaf.protocol;

import java.util.List;

/**
 * Common interface for assertion objects.
 */
public interface AuthenticatorAssertion {
  /**
   * The assertion is a base64url string, as both implementations require.
   */
  String getAssertion();

  String getAssertionScheme();

  List<Extension> getExtensionList();
}
