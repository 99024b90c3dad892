/*
 * Base for executors that push sourcing bills as purchase-request rows. The flow works in three
 * steps. fillWholeAndEntityKeys splits the user's selection into whole-bill keys and entry keys.
 * getSourceDynamics then queries entry rows under the column aliases id and entryid, which match
 * those keys. wrapRowsMapInfos keeps the selected rows that carry numeric purchase-request ids and
 * a winning supplier, re-points them at the purchase request and groups them by supplier id.
 * Subclasses supply doPush and the post-push service.
 */
package kd.scm.common.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 自定义下推执行类：把寻源单据的选中行换成其来源的采购申请行，按中标供应商分组下推
 */
public abstract class CustomBotpExcutor {

    private static final Character SELECTED = '1';

    public abstract List<ConvertOperationResult> doPush(IFormView sender, PushArgs pushArgs);

    /**
     * 设置下推后调用的服务
     */
    protected abstract void setBotpInvokeBizService(Map<String, String> customParams, String formId);

    /**
     * 整单选中的放入 wholeBill，选中分录行的放入 entityKeys
     */
    protected void fillWholeAndEntityKeys(Set<Object> primaryKeys, Map<String, Character> wholeBill,
            Map<String, Character> entityKeys, List<ListSelectedRow> selects) {
        for (ListSelectedRow select : selects) {
            primaryKeys.add(select.getPrimaryKeyValue());
            Object entryPk = select.getEntryPrimaryKeyValue();
            // An entry key that is null or "0" means the bill itself was picked, so it is recorded
            // under the bill pk. Otherwise only that entry is recorded.
            if (entryPk == null || "0".equals(entryPk.toString())) {
                wholeBill.put(String.valueOf(select.getPrimaryKeyValue()), SELECTED);
            } else {
                entityKeys.put(String.valueOf(entryPk), SELECTED);
            }
        }
    }

    /**
     * 源单分录行及分组所需字段
     */
    protected DynamicObjectCollection getSourceDynamics(String entityId, QFilter filter) {
        // The aliases entryid, prbillid, prentryid, winsupplier, winprice and wintaxprice are the
        // column names wrapRowsMapInfos reads.
        return QueryServiceHelper.query(entityId,
                "id,entryentity.id entryid,entryentity.prbillid prbillid,entryentity.prentryid prentryid,"
                        + "entryentity.winsupplier winsupplier,entryentity.winprice winprice,entryentity.wintaxprice wintaxprice",
                new QFilter[] {filter});
    }

    /**
     * 选中的、来源于采购申请的行按中标供应商分组，转为采购申请的选中行
     *
     * @param propertyMap 每组传给下游的中标信息：supplier，以及按采购申请行id的 price、taxprice、soubillid、soubillentryid
     * @return key：中标供应商id
     */
    public Map<String, List<ListSelectedRow>> wrapRowsMapInfos(DynamicObjectCollection dataEntities,
            Map<String, Character> botpPolicy, Map<String, Character> convertMap, Map<String, Map<String, Object>> propertyMap,
            String formId) {
        // LinkedHashMap keeps supplier groups in the order each supplier first appears in
        // dataEntities.
        Map<String, List<ListSelectedRow>> rowsMap = new LinkedHashMap<>();
        for (DynamicObject row : dataEntities) {
            // A row counts as selected when its whole bill was picked or its own entry was.
            boolean selected = botpPolicy.containsKey(row.getString("id")) || convertMap.containsKey(row.getString("entryid"));
            String prBillId = row.getString("prbillid");
            String prEntryId = row.getString("prentryid");
            long supplierId = row.getLong("winsupplier");
            // A row is skipped if it is unselected, has no winner (0), or has a purchase-request
            // id that is not all digits after trimming. For example, " 123 " passes, but "" and
            // "12a" fail.
            if (!selected || supplierId == 0 || prBillId == null || !prBillId.trim().matches("\\d+")
                    || prEntryId == null || !prEntryId.trim().matches("\\d+")) {
                continue;
            }
            String key = String.valueOf(supplierId);
            // The new row points at the purchase-request bill and entry, not at the sourcing bill.
            ListSelectedRow selectedRow = new ListSelectedRow(Long.valueOf(prBillId.trim()));
            selectedRow.setEntryPrimaryKeyValue(Long.valueOf(prEntryId.trim()));
            rowsMap.computeIfAbsent(key, k -> new ArrayList<>()).add(selectedRow);

            // propertyMap uses the same supplier key as rowsMap, so each group's row list and
            // properties line up.
            Map<String, Object> properties = propertyMap.computeIfAbsent(key, k -> new HashMap<>());
            properties.put("supplier", supplierId);
            // Values are stored under "entries" by trimmed purchase-request entry id. A later row
            // with the same id replaces the earlier values.
            Map<String, Object> entryValues = new HashMap<>(4);
            entryValues.put("price", plain(row.getBigDecimal("winprice")));
            entryValues.put("taxprice", plain(row.getBigDecimal("wintaxprice")));
            entryValues.put("soubillid", row.getLong("id"));
            entryValues.put("soubillentryid", row.getLong("entryid"));
            ((Map<String, Object>) properties.computeIfAbsent("entries", k -> new HashMap<String, Object>()))
                    .put(prEntryId.trim(), entryValues);
        }
        return rowsMap;
    }

    private static String plain(BigDecimal value) {
        // null stays null, and other values are written without an exponent, so 1E+3 becomes
        // "1000".
        return value == null ? null : value.toPlainString();
    }

    /**
     * 复制下推参数
     */
    protected PushArgs copyPushArgs(PushArgs pushArgs) {
        PushArgs copy = new PushArgs();
        copy.setSourceEntityNumber(pushArgs.getSourceEntityNumber());
        copy.setTargetEntityNumber(pushArgs.getTargetEntityNumber());
        copy.setRuleId(pushArgs.getRuleId());
        // The copy gets its own list, but the ListSelectedRow objects in it are shared with the
        // original.
        copy.setSelectedRows(new ArrayList<>(pushArgs.getSelectedRows()));
        copy.getCustomParams().putAll(pushArgs.getCustomParams());
        return copy;
    }
}
