/*
 * Converts loosely typed field values to BigDecimal, treating null and blank text as zero.
 */
package kd.scm.common.util;

import java.math.BigDecimal;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 取数值属性
     *
     * @param value 属性值
     * @return 空值或空文本返回0，否则返回对应的数值
     */
    public static BigDecimal getBigDecimalPro(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        // Non-numeric text such as "abc" makes the BigDecimal constructor throw
        // NumberFormatException.
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
