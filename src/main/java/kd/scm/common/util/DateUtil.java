package kd.scm.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 日期格式化为文本
     *
     * @param date 日期
     * @param pattern 格式，如 yyyy-MM-dd
     * @return 格式化后的文本，日期为空时返回空串
     */
    public static String date2str(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
