package kd.scm.common.util;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 询价单供应商参与信息工具类（询价单供应商分录 entryentity 的行）
 */
public class InquirySupParticipateUtils {

    private static final String SUPPLIER_ID = "supplier_id";

    private static final String ENTRY_COUNT = "entrycount";

    private static final String IS_SHOW_SELECT = "isshowselect";

    private static final String SUP_DEADLINE = "supdeadline";

    /**
     * 记录供应商已参与的最大轮次数
     *
     * @param turnsCount 供应商id -> 最大轮次数
     * @param row 供应商分录行
     */
    public static void calMaxTurnsMap(Map<String, Integer> turnsCount, DynamicObject row) {
        String supplierId = row.getString(SUPPLIER_ID);
        int count = row.getInt(ENTRY_COUNT);
        Integer max = turnsCount.get(supplierId);
        if (max == null || count > max) {
            turnsCount.put(supplierId, count);
        }
    }

    /**
     * 供应商分录行是否可选
     *
     * @param row 供应商分录行
     * @return 可选返回true
     */
    public static boolean isShowSelect(DynamicObject row) {
        return row.getBoolean(IS_SHOW_SELECT);
    }

    /**
     * 设置供应商分录行是否可选
     *
     * @param row 供应商分录行
     * @param showSelect 是否可选
     */
    public static void setSupEntryShowSelect(DynamicObject row, Boolean showSelect) {
        row.set(IS_SHOW_SELECT, showSelect);
    }

    /**
     * 设置供应商报价截止时间
     *
     * @param row 供应商分录行
     * @param deadLine 截止时间
     */
    public static void setSupEntryDeadLine(DynamicObject row, Date deadLine) {
        row.set(SUP_DEADLINE, deadLine);
    }
}
