package srp;

import java.math.BigInteger;

/**
 * A group of an SRP-style exchange: a safe prime modulus and a generator.
 */
public class SrpGroup {
    public final BigInteger modulus;
    public final BigInteger generator;

    /**
     * Neither value is checked, including whether the modulus is prime or the generator valid.
     */
    public SrpGroup(BigInteger modulus, BigInteger generator) {
        this.modulus = modulus;
        this.generator = generator;
    }
}
