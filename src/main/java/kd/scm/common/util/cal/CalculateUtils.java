package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算工具类
 */
public class CalculateUtils {

    /**
     * 计算金额：数量 × 单价
     *
     * @param qty 数量
     * @param price 单价
     * @param precision 金额精度
     * @return 按精度四舍五入的金额，数量或单价为空时为0
     */
    public static BigDecimal calAmount(BigDecimal qty, BigDecimal price, int precision) {
        if (qty == null || price == null) {
            return BigDecimal.ZERO.setScale(precision, RoundingMode.HALF_UP);
        }
        return qty.multiply(price).setScale(precision, RoundingMode.HALF_UP);
    }
}
