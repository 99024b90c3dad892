/*
 * After purchase orders are generated from an award, writes the winning supplier onto each order
 * and copies awarded prices and sourcing-bill references onto its rows. The award arrives as JSON
 * in customParams. Order rows are matched to it through their upstream link nodes, whose source
 * entry ids are the keys of the entries map.
 */
package kd.scm.sou.common.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.common.util.JacksonJsonUtil;

/**
 * 采购定标下推采购订单后：把中标供应商和中标价格写到新生成的采购订单上（scm/sou/ISouPmOrdersWraper）
 */
public class SouPmOrdersWraperImpl {

    private static final String BILLENTRY = "billentry";

    /**
     * @param orders 新生成的采购订单
     * @param customParams 下推参数：data 为中标信息，formId 为寻源单据标识
     */
    public void wrapPmOrdersBill(DynamicObject[] orders, Map<String, String> customParams) {
        // The JSON literal null parses to null and leaves the orders untouched.
        Map<String, Object> data = JacksonJsonUtil.fromJson(customParams.get("data"), Map.class);
        if (data == null) {
            return;
        }
        // The supplier value may be a number or a string; its text form is parsed as a Long.
        Long supplierId = Long.valueOf(data.get("supplier").toString());
        DynamicObject supplier = BusinessDataServiceHelper.loadSingleFromCache(supplierId, "bd_supplier", "id,number");
        Map<String, Map<String, Object>> entries = (Map<String, Map<String, Object>>) data.get("entries");
        for (DynamicObject order : orders) {
            // When the cache lookup finds no supplier, the raw id is set instead of the object.
            order.set("supplier", supplier == null ? supplierId : supplier);
            List<Long> entryIds = new ArrayList<>();
            // All row ids of this order are passed, so links for every row are loaded in one call.
            order.getDynamicObjectCollection(BILLENTRY).forEach(row -> entryIds.add(row.getLong("id")));
            // 订单行来源的采购申请行
            List<BFRowLinkUpNode> linkUpNodes = BFTrackerServiceHelper.loadLinkUpNodes(order.getDynamicObjectType().getName(),
                    BILLENTRY, new Long[] {order.getLong("id")}, entryIds.toArray(new Long[0]), OperateOption.create());
            for (BFRowLinkUpNode linkUpNode : linkUpNodes) {
                // The link node's row id identifies the order row; when no row matches, the result
                // is null and the node's values are skipped.
                DynamicObject row = findRow(order, linkUpNode.getRowId().getEntryId());
                for (BFRowLinkUpNode sourceNode : linkUpNode.getSNodes().values()) {
                    // entries is keyed by source entry id as text; for example, source entry 501
                    // looks up the key "501".
                    Map<String, Object> values = entries.get(String.valueOf(sourceNode.getRowId().getEntryId()));
                    // If several source nodes match, each writes in turn and the last one's values
                    // remain.
                    if (row != null && values != null) {
                        row.set("price", decimal(values.get("price")));
                        row.set("taxprice", decimal(values.get("taxprice")));
                        // formId from the push parameters records which sourcing bill type the
                        // prices came from.
                        row.set("soubillentity", customParams.get("formId"));
                        row.set("soubillid", values.get("soubillid"));
                        row.set("soubillentryid", values.get("soubillentryid"));
                    }
                }
            }
        }
    }

    private static DynamicObject findRow(DynamicObject order, Long entryId) {
        for (DynamicObject row : order.getDynamicObjectCollection(BILLENTRY)) {
            // The Long is unboxed and compared numerically with the row id; a null entryId never
            // matches.
            if (entryId != null && entryId == row.getLong("id")) {
                return row;
            }
        }
        return null;
    }

    private static BigDecimal decimal(Object value) {
        // Goes through toString, so numbers and numeric strings both convert (10.5 becomes 10.5);
        // a null value stays null and is written as null.
        return value == null ? null : new BigDecimal(value.toString());
    }
}
