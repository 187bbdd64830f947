/*
 * Encodes the authenticator's metadata fields into one fixed-layout TLV element. All seven values
 * are boxed and may be null at construction; encode checks every one for null, checks five of them
 * against registry classes with contains, and only then writes them. Because all checks run before
 * the encoder is created, a failing value produces an exception and no partial output.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.common.registry.UserVerification;

public class TagAuthenticatorMetadata {

  private static final short TAG = (short) 0x2809;
  private Short mAuthenticationAlg;
  private Short mAuthenticatorType;
  private Short mKeyProtection;
  private Short mMatcherProtection;
  private Byte mMaxKeyHandles;
  private Short mTransactionConfirmationDisplay;
  private Integer mUserVerification;

  public TagAuthenticatorMetadata(Short authenticationAlg,
                                  Short authenticatorType,
                                  Short keyProtection,
                                  Short matcherProtection,
                                  Byte maxKeyHandles,
                                  Short transactionConfirmationDisplay,
                                  Integer userVerification) {
    mAuthenticationAlg = authenticationAlg;
    mAuthenticatorType = authenticatorType;
    mKeyProtection = keyProtection;
    mMatcherProtection = matcherProtection;
    mMaxKeyHandles = maxKeyHandles;
    mTransactionConfirmationDisplay = transactionConfirmationDisplay;
    mUserVerification = userVerification;
  }

  /**
   * A null value throws NullPointerException from checkNotNull; the reassignment stores the same
   * reference back, so the fields are unchanged when the checks pass.
   */
  public byte[] encode() {
    mAuthenticatorType = Preconditions.checkNotNull(mAuthenticatorType, "mAuthenticatorType is NULL");
    mMaxKeyHandles = Preconditions.checkNotNull(mMaxKeyHandles, "mMaxKeyHandles is NULL");
    mUserVerification = Preconditions.checkNotNull(mUserVerification, "mUserVerification is NULL");
    // A non-null value missing from its registry throws IllegalStateException; for example, a user
    // verification value that UserVerification.contains rejects stops encoding here, before key
    // protection is checked.
    Preconditions.checkState(UserVerification.contains(mUserVerification),
        "mUserVerification is INVALID : " + mUserVerification);
    mKeyProtection = Preconditions.checkNotNull(mKeyProtection, "mKeyProtection is NULL");
    Preconditions.checkState(KeyProtection.contains(mKeyProtection),
        "mKeyProtection is INVALID : " + mKeyProtection);
    mMatcherProtection = Preconditions.checkNotNull(mMatcherProtection, "mMatcherProtection is NULL");
    Preconditions.checkState(MatcherProtection.contains(mMatcherProtection),
        "mMatcherProtection is INVALID : " + mMatcherProtection);
    mTransactionConfirmationDisplay =
        Preconditions.checkNotNull(mTransactionConfirmationDisplay, "mTransactionConfirmationDisplay is NULL");
    Preconditions.checkState(TcDisplay.contains(mTransactionConfirmationDisplay),
        "mTransactionConfirmationDisplay is INVALID : " + mTransactionConfirmationDisplay);
    mAuthenticationAlg = Preconditions.checkNotNull(mAuthenticationAlg, "mAuthenticationAlg is NULL");
    Preconditions.checkState(AuthenticationAlgorithm.contains(mAuthenticationAlg),
        "mAuthenticationAlg is INVALID : " + mAuthenticationAlg);
    // The write order differs from the check order and defines the layout: authenticator type, max
    // key handles, user verification via putUint32, then key protection, matcher protection,
    // display and algorithm via putUint16. Reordering these calls changes the bytes a reader
    // expects.
    return TlvEncoder.newEncoder(TAG)
        .putUint16(mAuthenticatorType)
        .putByte(mMaxKeyHandles)
        .putUint32(mUserVerification)
        .putUint16(mKeyProtection)
        .putUint16(mMatcherProtection)
        .putUint16(mTransactionConfirmationDisplay)
        .putUint16(mAuthenticationAlg)
        .encode();
  }
}
