/*
 * Sorts bid-hall quote rows in place by their quotedate value.
 */
package kd.scm.common.util;

import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 竞价大厅工具类
 */
public class SouBidHallUtil {

    private static final String QUOTE_DATE = "quotedate";

    /**
     * 按报价时间排序（稳定排序，原集合上排序，无报价时间的行排在最后）
     *
     * @param rows 报价行
     * @param direction -1：最新的在前；1：最早的在前
     */
    public static void sortByQuoteDate(DynamicObjectCollection rows, int direction) {
        // A null collection or one with fewer than two rows is left as it is.
        if (rows == null || rows.size() < 2) {
            return;
        }
        // Any negative direction means newest first; zero or any positive value means oldest
        // first.
        Comparator<Date> byDate = direction < 0 ? Comparator.<Date>reverseOrder() : Comparator.<Date>naturalOrder();
        // nullsLast wraps the chosen order, so rows without a quote date end up last in both
        // directions.
        rows.sort(Comparator.comparing((DynamicObject row) -> row.getDate(QUOTE_DATE),
                Comparator.nullsLast(byDate)));
    }
}
