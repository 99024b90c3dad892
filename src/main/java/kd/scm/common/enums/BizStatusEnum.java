/*
 * Inquiry business status constants holding stored codes read through getVal; UNKNOW stores "0".
 */
package kd.scm.common.enums;

/**
 * 询价单业务状态
 */
public enum BizStatusEnum {

    ENROLMENT("A"),//报价中

    OPENEDTHEBID("B"),//已开标

    EXECUTED("D"),//已执行

    UNKNOW("0");//未知

    private final String val;

    BizStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
