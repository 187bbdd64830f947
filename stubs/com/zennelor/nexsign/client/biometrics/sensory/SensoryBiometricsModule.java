// Stand-in for the Sensory biometrics module (face, voice, face and voice) of a device build, an
// optional module that is not in this repo. The app only checks that this class loads
// (BiometricModuleChecker, UAFAuthenticatorChecker); the captures themselves go through the
// biometrics manager's OperationManager.
package com.zennelor.nexsign.client.biometrics.sensory;

public final class SensoryBiometricsModule {
}
