package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

/** UAF 프로토콜의 버전을 나타냅니다. */
public class Version {
    public final com.zennelor.nexsign.spec.uaf.common.Version specVersion;

    public Version(com.zennelor.nexsign.spec.uaf.common.Version specVersion) {
        // Throws IllegalArgumentException on null, so the getters and toString never need a null
        // check.
        Preconditions.checkArgument(specVersion != null, "version is null");

        this.specVersion = specVersion;
    }

    /**
     * 버전의 주(major) 번호를 반환합니다.
     *
     * @return 버전의 주(major) 번호
     */
    public short getMajor() {
        return specVersion.getMajor();
    }

    /**
     * 버전의 부(minor) 번호를 반환합니다.
     *
     * @return 버전의 부(minor) 번호
     */
    public short getMinor() {
        return specVersion.getMinor();
    }

    @Override
    public String toString() {
        return "Version{major=" + specVersion.getMajor() + ", minor=" + specVersion.getMinor() + "}";
    }
}
