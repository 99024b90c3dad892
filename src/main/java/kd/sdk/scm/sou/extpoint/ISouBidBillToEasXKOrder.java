package kd.sdk.scm.sou.extpoint;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定标单生成ERP采购订单扩展点：调整发送给ERP的订单表头和分录数据
 */
public interface ISouBidBillToEasXKOrder {

    /**
     * 处理订单表头数据，默认不做修改
     *
     * @param head 表头数据
     * @param bill 定标单
     */
    default void dealHead(Map<String, Object> head, DynamicObject bill) {
    }

    /**
     * 处理订单分录数据，默认不做修改
     *
     * @param entry 定标单分录
     * @param bill 定标单
     * @param entryMap 分录数据
     */
    default void dealEntry(DynamicObject entry, DynamicObject bill, Map<String, Object> entryMap) {
    }
}
