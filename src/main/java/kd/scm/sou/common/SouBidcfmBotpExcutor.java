/*
 * Splits a bid-confirmation push into groups and runs one conversion per group, so rows that need
 * different conversion settings are pushed apart. doPush gathers the selected keys and loads the
 * source rows. wrapRowsMapInfos then buckets those rows and fills a per-group property map. Each
 * bucket is sent through ConvertServiceHelper.push with its properties serialized into the "data"
 * custom parameter. Successful results replace failures in the returned list, and failures are
 * returned only when no group succeeded.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scm.common.form.CustomBotpExcutor;

public class SouBidcfmBotpExcutor extends CustomBotpExcutor {

    /**
     * Writes two fixed entries into the shared custom-parameter map of the push arguments; the
     * invokebizservice value is one comma-separated string, and formId does not affect what is
     * written.
     */
    protected void setBotpInvokeBizService(Map<String, String> customParams, String formId) {
        customParams.put("invokebizservice", "scm,sou,ISouPmOrdersWraper,wrapPmOrdersBill");
        customParams.put("issuppcolla", "true");
    }

    /**
     * 按分组执行下推，有成功结果时只返回成功结果
     */
    public List<ConvertOperationResult> doPush(IFormView sender, PushArgs pushArgs) {
        // When nothing succeeds this holds every failed group's result; when any group succeeds it
        // is cleared and refilled with the successes only. An empty grouping returns an empty
        // list.
        List<ConvertOperationResult> results = new ArrayList<>();
        List<ListSelectedRow> selects = pushArgs.getSelectedRows();
        Set<Object> primaryKeys = new HashSet<>();
        Map<String, Character> wholeBill = new HashMap<>();
        Map<String, Character> entityKeys = new HashMap<>();
        // The inherited helper fills these three collections from the selected rows; primaryKeys
        // becomes the id filter below, and the two maps steer how wrapRowsMapInfos groups the
        // loaded rows.
        this.fillWholeAndEntityKeys(primaryKeys, wholeBill, entityKeys, selects);

        // Falls back to sou_bidbillcfm when the caller set no source entity; this value both
        // selects the rows to load and is kept in the formId parameter.
        String entityId = "sou_bidbillcfm";
        if (pushArgs.getSourceEntityNumber() != null) {
            entityId = pushArgs.getSourceEntityNumber();
        }

        setBotpInvokeBizService(pushArgs.getCustomParams(), entityId);
        QFilter qFilter = new QFilter("id", "in", primaryKeys);
        DynamicObjectCollection sourceRows = this.getSourceDynamics(entityId, qFilter);
        Map<String, Map<String, Object>> propertyMap = new HashMap<>();
        Map<String, List<ListSelectedRow>> rowsMap = this.wrapRowsMapInfos(sourceRows, wholeBill, entityKeys, propertyMap, entityId);
        pushArgs.getCustomParams().put("formId", entityId);
        // The source entity is replaced only after entityId has been read, so loading and grouping
        // still use the bid-confirmation entity while the pushes run from pm_purapplybill. The
        // formId parameter set just above keeps the real source form visible to the conversion.
        pushArgs.setSourceEntityNumber("pm_purapplybill");
        // 遍历分组后的选中行
        Set<Entry<String, List<ListSelectedRow>>> entries = rowsMap.entrySet();
        Iterator<Entry<String, List<ListSelectedRow>>> iterator = entries.iterator();
        List<ConvertOperationResult> successResult = new ArrayList<>();
        while (iterator.hasNext()) {
            Entry<String, List<ListSelectedRow>> next = iterator.next();
            List<ListSelectedRow> value = next.getValue();
            // A group with no rows is skipped, so it produces no result at all.
            if (value == null || value.isEmpty()) {
                continue;
            }
            // copyPushArgs supplies the arguments for this group; this group's rows and serialized
            // properties are then set on them. A group with no entry in propertyMap serializes
            // null.
            PushArgs pushArgsTemp = this.copyPushArgs(pushArgs);
            pushArgsTemp.setSelectedRows(value);
            Map<String, Object> propertyInfos = propertyMap.get(next.getKey());
            pushArgsTemp.getCustomParams().put("data", SerializationUtils.toJsonString(propertyInfos));
            // 执行下推操作
            ConvertOperationResult result = ConvertServiceHelper.push(pushArgsTemp);
            if (result.isSuccess()) {
                successResult.add(result);
                continue;
            }
            results.add(result);
        }
        if (!successResult.isEmpty()) {
            results.clear();
            results.addAll(successResult);
        }
        return results;

    }

    /**
     * Adds nothing to the parent grouping; it passes every argument straight through and returns
     * the parent's map.
     */
    @Override
    public Map<String, List<ListSelectedRow>> wrapRowsMapInfos(DynamicObjectCollection dataEntities, Map<String, Character> botpPolicy,
                                                               Map<String, Character> convertMap, Map<String, Map<String, Object>> propertyMap, String formId) {
        return super.wrapRowsMapInfos(dataEntities, botpPolicy, convertMap, propertyMap, formId);
    }
}
