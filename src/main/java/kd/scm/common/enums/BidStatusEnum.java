package kd.scm.common.enums;

/**
 * 竞价项目状态
 * <p>
 * 常量按项目生命周期的先后顺序声明，调用方按声明顺序比较状态的先后。
 */
public enum BidStatusEnum {

    ENROLMENT("A"),//报名中

    DEADLINE("B"),//报名截止

    BEENEXAMINED("C"),//已资审

    BIDDING("D"),//竞价中

    EVALUATING("H"),//评标中

    CONFIRMED("E"),//已定标

    EXECUTED("F"),//已执行

    END("G"),//已结束

    PAUSED("I");//已暂停

    private final String val;

    BidStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }

    /**
     * 按状态值取枚举
     *
     * @param val 状态值
     * @return 对应的枚举，未知值返回null
     */
    public static BidStatusEnum fromVal(String val) {
        for (BidStatusEnum status : values()) {
            if (status.val.equals(val)) {
                return status;
            }
        }
        return null;
    }
}
