package unnamed;

/**
 * Utility class for checking the availability of biometric authentication modules.
 * <p>
 * This class determines whether certain biometric module classes are present in the runtime
 * environment.
 * </p>
 */
public final class BiometricModuleChecker {

    /**
     * Checks whether the {@code SDSFaceBiometricsModule} class is available.
     *
     * @return {@code true} if the face module is available; {@code false} otherwise.
     */
    public static boolean isSdsFaceModuleAvailable() {
        // Loading the class by name checks for the optional module without a compile-time
        // dependency on it.
        try {
            Class.forName("com.zennelor.nexsign.client.biometrics.sdsface.SDSFaceBiometricsModule");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    /**
     * Checks whether the {@code SensoryBiometricsModule} class is available.
     *
     * @return {@code true} if the Sensory module is available; {@code false} otherwise.
     */
    public static boolean isSensoryModuleAvailable() {
        // Loading the class by name checks for the optional Sensory module without a compile-time
        // dependency on it.
        try {
            Class.forName("com.zennelor.nexsign.client.biometrics.sensory.SensoryBiometricsModule");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

}
