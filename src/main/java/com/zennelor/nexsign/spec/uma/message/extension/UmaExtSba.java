/*
 * Holds the SBA extension fields, mostly strings plus one int counter and a txData string. Its
 * hand-written accessors have names that differ from the upper-case field names. It serializes
 * through JsonHelper, carries the inherited protocol version, and accepts any content because
 * validate checks nothing.
 */
package com.zennelor.nexsign.spec.uma.message.extension;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zennelor.nexsign.util.JsonHelper;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UmaExtSba extends UmaExtensionMessage {
    /**
     * Each upper-case field is reached through a shorter camel-case getter and setter, such as
     * SBA_BIO_TYPE through getBioType and setBioType. Whether JSON uses the field name or the
     * accessor name depends on how JsonHelper's mapper finds properties, so renaming either side
     * can change the property names on the wire.
     */
    private String SBA_BIO_TYPE;
    private String SBA_DVC_ID;
    private String SBA_EXPIRATION_TIME;
    private String SBA_REGISTRANT_ID;
    private String SBA_TEMPLATE;
    private String SBA_TEMPLATE_HASH;
    private String SBA_USER_TEMPLATE;
    private String SBA_USR_DVC_TYPE;
    private String SBA_USR_ID;
    private String SBA_USR_OP_TYPE;
    /**
     * This is a primitive, so it is never null and is written even when unset, as 0.
     */
    private int SBA_USR_VRF_CTN;
    /**
     * This is the only camel-case field, so its field name and accessor names agree.
     */
    private String txData;

    public String getBioType() {
        return SBA_BIO_TYPE;
    }

    public String getDvcId() {
        return SBA_DVC_ID;
    }

    public String getExpTime() {
        return SBA_EXPIRATION_TIME;
    }

    public String getRegistrantId() {
        return SBA_REGISTRANT_ID;
    }

    public String getTemplate() {
        return SBA_TEMPLATE;
    }

    public String getTemplateHash() {
        return SBA_TEMPLATE_HASH;
    }

    public String getTxData() {
        return txData;
    }

    public String getUsrDvcType() {
        return SBA_USR_DVC_TYPE;
    }

    public String getUsrId() {
        return SBA_USR_ID;
    }

    public String getUsrOpType() {
        return SBA_USR_OP_TYPE;
    }

    public String getUsrTemplate() {
        return SBA_USER_TEMPLATE;
    }

    public int getUsrVrfctn() {
        return SBA_USR_VRF_CTN;
    }

    public void setBioType(String bioType) {
        // Setters written with and without this assign the field the same way, since no parameter
        // shares a field's name.
        SBA_BIO_TYPE = bioType;
    }

    public void setDvcId(String dvcId) {
        this.SBA_DVC_ID = dvcId;
    }

    public void setExpTime(String expTime) {
        this.SBA_EXPIRATION_TIME = expTime;
    }

    public void setRegistrantId(String registrantId) {
        SBA_REGISTRANT_ID = registrantId;
    }

    public void setTemplate(String template) {
        SBA_TEMPLATE = template;
    }

    public void setTemplateHash(String templateHash) {
        SBA_TEMPLATE_HASH = templateHash;
    }

    public void setTxData(String txData) {
        this.txData = txData;
    }

    public void setUsrDvcType(String usrDvcType) {
        SBA_USR_DVC_TYPE = usrDvcType;
    }

    public void setUsrId(String usrId) {
        SBA_USR_ID = usrId;
    }

    public void setUsrOpType(String usrOpType) {
        SBA_USR_OP_TYPE = usrOpType;
    }

    public void setUsrTemplate(String usrTemplate) {
        SBA_USER_TEMPLATE = usrTemplate;
    }

    public void setUsrVrfctn(int usrVrfctn) {
        SBA_USR_VRF_CTN = usrVrfctn;
    }

    @Override
    public void validate() {
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
