/*
 * Collects the outcome of validating an inquiry's selected entries. It holds overall success, the
 * inquiry number, a validation type, and per-entry results keyed by entry id. It also holds the
 * names of the properties the caller uses to show entry ids, compare bill numbers and material
 * names.
 */
package kd.scm.sou.common.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 寻源单（询价单）校验信息
 */
public class SouInquiryValidateInfo {
    private String operationName;//操作名称
    private String message;//校验信息
    /**
     * Each instance creates this map, and the getter exposes it directly, so the validation
     * service puts entry results straight into it. It stays empty when validation stops early.
     */
    private Map<Long, SouEntryValidateInfo> souEntryValidateInfoMap = new HashMap<>();//明细id -> 明细校验信息
    /**
     * False until setSuccess runs.
     */
    private boolean success;//是否校验通过
    private String type;//校验类型
    private String entryIdPropertyName;//明细id属性名称
    /**
     * The validation service sets this to comparebillno.
     */
    private String compareNoPropertyName;//定标单号属性名称
    private String materialNamePropertyName;//物料名称属性名称
    private String compareNo;//定标单号
    private String inquiryNo;//询价单号

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<Long, SouEntryValidateInfo> getSouEntryValidateInfoMap() {
        return souEntryValidateInfoMap;
    }

    /**
     * The boolean accessor is named getSuccess rather than isSuccess.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntryIdPropertyName() {
        return entryIdPropertyName;
    }

    public void setEntryIdPropertyName(String entryIdPropertyName) {
        this.entryIdPropertyName = entryIdPropertyName;
    }

    public String getCompareNoPropertyName() {
        return compareNoPropertyName;
    }

    public void setCompareNoPropertyName(String compareNoPropertyName) {
        this.compareNoPropertyName = compareNoPropertyName;
    }

    public String getMaterialNamePropertyName() {
        return materialNamePropertyName;
    }

    public void setMaterialNamePropertyName(String materialNamePropertyName) {
        this.materialNamePropertyName = materialNamePropertyName;
    }

    public void setCompareNo(String compareNo) {
        this.compareNo = compareNo;
    }

    public String getInquiryNo() {
        return inquiryNo;
    }

    public void setInquiryNo(String inquiryNo) {
        this.inquiryNo = inquiryNo;
    }
}
