/*
 * Defines the three operation names a header may carry and a case-sensitive membership test over
 * them; for example "reg" fails while "Reg" passes.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public final class Operation {
    public static final String REG = "Reg";
    public static final String AUTH = "Auth";
    public static final String DEREG = "Dereg";

    /**
     * Filled once in the static block and consulted by contains.
     */
    private static Set<String> operationType = new HashSet<>();

    static {
        operationType.add(REG);
        operationType.add(AUTH);
        operationType.add(DEREG);
    }

    private Operation() {
        // Throwing instead of leaving the constructor empty blocks instantiation, even through
        // reflection.
        throw new AssertionError();
    }

    public static boolean contains(String op) {
        return operationType.contains(op);
    }

    /**
     * Returns the same set object that contains consults, not a copy.
     */
    public static Set<String> getSetOfOperationTypes() {
        return operationType;
    }
}
