/*
 * Enumerates operation types. Each constant pairs its short name with a readable description that
 * getDescription returns.
 */
package com.zennelor.nexsign.spec.uma.constants;

public enum OpType {
    Reg("Registration"),
    Auth("Authentication"),
    TC("Tranction Confirmation"),
    Dereg("Deregistration"),
    DvcReg("Device Registration"),
    DvcDereg("Device Deregistration"),
    DeregSys("Deregistration by System");

    /**
     * Set once per constant by the constructor. It is separate from name(), which gives the short
     * form such as DvcReg.
     */
    private String description;

    OpType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
