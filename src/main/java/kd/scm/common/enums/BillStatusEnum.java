/*
 * Bill status constants, each holding the stored one-letter code returned by getVal.
 */
package kd.scm.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {

    SAVE("A"),//暂存

    SUBMIT("B"),//已提交

    AUDIT("C");//已审核

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
