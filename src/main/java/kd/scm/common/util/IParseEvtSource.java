/*
 * Turns bill JSON arrays into recipient user ids keyed by business key. parseFieldNameByBillKey
 * finds the path to a base data type from bill metadata. parseUserIds walks such a path through
 * fastjson objects, fanning out over arrays. getResultByMap flattens the batch result into one
 * set.
 */
package kd.scm.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * 消息接收人解析：从事件源（单据JSON数组，每张单据带 businesskey）解析出消息接收人的用户id
 */
public interface IParseEvtSource {

    /**
     * 批量解析
     *
     * @param billKey 单据标识
     * @param source 单据JSON数组
     * @param fieldName 基础资料字段路径，如 entryentity.supplier
     * @param bosOrg 组织
     * @return key：业务主键，value：接收人用户id
     */
    Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String bosOrg);

    /**
     * 解析全部单据的接收人
     *
     * @param billKey 单据标识
     * @param source 单据JSON数组
     * @return 接收人用户id
     */
    Set<Long> parseSourceToOthers(String billKey, String source);

    /**
     * @return 解析所依据的基础资料标识
     */
    default String setBasedataName() {
        return null;
    }

    /**
     * 按单据元数据找出该基础资料类型的字段路径：单据头字段如 supplier，分录字段如 entryentity.supplier
     *
     * @return 字段路径，没有时为null
     */
    default String parseFieldNameByBillKey(String source, String billKey, String basedataName) {
        DynamicObjectType billType = EntityMetadataCache.getDataEntityType(billKey);
        String entryFieldName = null;
        for (IDataEntityProperty property : billType.getProperties()) {
            // The cast requires every bill property to be a DynamicProperty, otherwise
            // ClassCastException is thrown.
            DynamicProperty field = (DynamicProperty) property;
            // A header field returns at once, so it wins even if an entry field matched earlier in
            // property order.
            if (basedataName.equals(field.getBaseEntityId())) {
                return field.getName();
            }
            // Once an entry match is found, later entries are not scanned.
            if (entryFieldName == null && field.getItemType() != null) {
                for (IDataEntityProperty entryProperty : field.getItemType().getProperties()) {
                    if (entryFieldName == null && basedataName.equals(((DynamicProperty) entryProperty).getBaseEntityId())) {
                        entryFieldName = field.getName() + "." + entryProperty.getName();
                    }
                }
            }
        }
        return entryFieldName;
    }

    /**
     * 批量解析后合并全部单据的接收人
     */
    default Set<Long> getResultByMap(String billKey, String source, String fieldName, String bosOrg) {
        Set<Long> userIds = new HashSet<>();
        // Merging drops the per-bill grouping, so a user found in two bills appears once.
        batchParseSourceToOthers(billKey, source, fieldName, bosOrg).values().forEach(userIds::addAll);
        return userIds;
    }

    /**
     * 按字段路径取每张单据中的id，路径经过分录数组时取每一行
     *
     * @param fieldPath 字段路径，如 [entryentity, supplier, bizpartner]
     * @return key：业务主键，value：路径末端对象的id
     */
    default Map<String, Set<Long>> parseUserIds(String source, String[] fieldPath) {
        Map<String, Set<Long>> ids = new HashMap<>(8);
        JSONArray array = JSONArray.parseArray(source);
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            // Bills with the same businesskey share one set, and a bill without one is grouped
            // under the null key.
            Set<Long> billIds = ids.computeIfAbsent(jsonObject.getString("businesskey"), key -> new HashSet<>());
            List<Object> nodes = Collections.singletonList(jsonObject);
            for (String key : fieldPath) {
                List<Object> children = new ArrayList<>();
                for (Object node : nodes) {
                    // A missing key or a non-object node ends that branch silently.
                    Object child = node instanceof JSONObject ? ((JSONObject) node).get(key) : null;
                    // Arrays fan out, so for [entryentity, supplier] a bill with two entry rows
                    // yields two supplier nodes.
                    if (child instanceof JSONArray) {
                        children.addAll((JSONArray) child);
                    } else if (child != null) {
                        children.add(child);
                    }
                }
                nodes = children;
            }
            for (Object node : nodes) {
                // An object node yields its "id"; a plain value such as "supplier": 21 is itself
                // the id.
                Object id = node instanceof JSONObject ? ((JSONObject) node).get("id") : node;
                if (id != null && !id.toString().trim().isEmpty()) {
                    // Blank ids are skipped, but non-numeric text such as "abc" makes Long.valueOf
                    // throw NumberFormatException.
                    billIds.add(Long.valueOf(id.toString().trim()));
                }
            }
        }
        return ids;
    }
}
