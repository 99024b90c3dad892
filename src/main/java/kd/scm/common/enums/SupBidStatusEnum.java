/*
 * Bid supplier status constants holding one-letter codes B to F, read back through getVal.
 */
package kd.scm.common.enums;

/**
 * 竞价供应商状态
 */
public enum SupBidStatusEnum {

    BEENEXAMINED("B"),//已资审

    RECEIPTDEPOSIT("C"),//已收保证金

    NOTBIDDING("D"),//未竞价

    WINTHEBID("E"),//已中标

    FAILTHEBID("F");//未中标

    private final String val;

    SupBidStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
