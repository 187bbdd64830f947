/*
 * Holds the five fixed strings that identify a stored template for offline authentication, exposed
 * through getters only.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.offline.dto;

/**
 * <pre>
 *   API 사용 규격
 *      Offline 인증에 필요한 TemplateInfo 내용
 * </pre>
 */
public final class OfflineTemplateInfo {
    private final String hash;
    private final String uafAaid;
    private final String uafAppId;
    private final String uafKeyId;
    private final String uafUsrVrfCd;

    /**
     * Takes uafAppId, uafKeyId, uafUsrVrfCd, uafAaid, then hash, which is not the field order. All
     * five are Strings, so a swapped argument or a null is stored without error.
     */
    public OfflineTemplateInfo(String uafAppId,
                               String uafKeyId,
                               String uafUsrVrfCd,
                               String uafAaid,
                               String hash) {
        this.uafAppId = uafAppId;
        this.uafKeyId = uafKeyId;
        this.uafUsrVrfCd = uafUsrVrfCd;
        this.uafAaid = uafAaid;
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public String getUafAaid() {
        return uafAaid;
    }

    public String getUafAppId() {
        return uafAppId;
    }

    public String getUafKeyId() {
        return uafKeyId;
    }

    public String getUafUsrVrfCd() {
        return uafUsrVrfCd;
    }
}
