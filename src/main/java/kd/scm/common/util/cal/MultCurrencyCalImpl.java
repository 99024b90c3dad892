package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 多币别换算
 */
public class MultCurrencyCalImpl {

    /**
     * 间接汇率
     */
    private static final String INDIRECT_QUOTATION = "1";

    /**
     * 按汇率换算金额
     *
     * @param amount 原币金额
     * @param exrate 汇率
     * @param scale 结果精度
     * @param quotation 换算方式："1" 间接汇率（金额 ÷ 汇率），其他为直接汇率（金额 × 汇率）
     * @return 按精度四舍五入的换算结果，金额为空时为0
     */
    public static BigDecimal convertByExrate(BigDecimal amount, BigDecimal exrate, int scale, String quotation) {
        if (amount == null) {
            return BigDecimal.ZERO.setScale(scale, RoundingMode.HALF_UP);
        }
        if (INDIRECT_QUOTATION.equals(quotation)) {
            return amount.divide(exrate, scale, RoundingMode.HALF_UP);
        }
        return amount.multiply(exrate).setScale(scale, RoundingMode.HALF_UP);
    }
}
