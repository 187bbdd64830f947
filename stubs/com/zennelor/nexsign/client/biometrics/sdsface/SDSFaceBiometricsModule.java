// Stand-in for the SDS face biometrics module (facesait) of a device build, an optional module
// that is not in this repo. The app only checks that this class loads (BiometricModuleChecker,
// UAFAuthenticatorChecker); the captures themselves go through the biometrics manager's
// OperationManager.
package com.zennelor.nexsign.client.biometrics.sdsface;

public final class SDSFaceBiometricsModule {
}
