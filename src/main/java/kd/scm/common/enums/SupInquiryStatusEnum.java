/*
 * Supplier quote bill status constants holding one-letter codes B to E, returned by getVal.
 */
package kd.scm.common.enums;

/**
 * 供应商报价单业务状态
 */
public enum SupInquiryStatusEnum {

    OPENEDTHEBID("B"),//已开标

    HAVEADOPTED("C"),//已采纳

    PARTICALADOPTION("D"),//部分采纳

    NOTADOPTED("E");//未采纳

    private final String val;

    SupInquiryStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
