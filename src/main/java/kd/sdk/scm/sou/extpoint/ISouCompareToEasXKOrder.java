package kd.sdk.scm.sou.extpoint;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 比价单生成ERP采购订单扩展点：调整发送给ERP的订单表头和分录数据
 * <p>
 * Extension point for turning a compare bill into an ERP purchase order: lets an extension adjust
 * the head and entry data sent to the ERP.
 */
public interface ISouCompareToEasXKOrder {

    /**
     * 处理订单表头数据，默认不做修改
     * <p>
     * Adjusts the order head data; by default it is left as it is.
     *
     * @param head 表头数据 / head data
     * @param bill 比价单 / the compare bill
     */
    default void dealHead(Map<String, Object> head, DynamicObject bill) {
    }

    /**
     * 处理订单分录数据，默认不做修改
     * <p>
     * Adjusts the data of one order entry; by default it is left as it is.
     *
     * @param entry 比价单分录 / the bill entry
     * @param bill 比价单 / the compare bill
     * @param entryMap 分录数据 / entry data
     */
    default void dealEntry(DynamicObject entry, DynamicObject bill, Map<String, Object> entryMap) {
    }
}
