/*
 * Picks, for each inquiry bill, the enabled admins of supplier partners that belong to the bill's
 * current round and have no supplier status yet. Bill ids from the JSON array drive one
 * sou_inquiry query over visible entries. Matching partner ids are grouped per bill, and each
 * group is then swapped for its admin user ids from BizPartnerUtil.
 */
package kd.scm.sou.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.IParseEvtSource;

/**
 * 向询价单当前轮次中尚无供应商状态的供应商的已启用管理员发送消息
 */
public class ParseSourceToSpecSupAdmin implements IParseEvtSource {
    @Override
    public String setBasedataName() {
        return "bd_supplier";
    }

    @Override
    public Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String bosOrg) {
        // ".bizpartner" lengthens the path so a two-part field name passes the length check below.
        String bdSupplier = fieldName + ".bizpartner";
        return parseSourceToUserIds(source, bdSupplier);
    }


    @Override
    public Set<Long> parseSourceToOthers(String billKey, String source) {
        // 比较简单，直接硬编码
        String bdSupplier = parseFieldNameByBillKey(source, billKey, "bd_supplier");
        return getResultByMap(billKey, source, bdSupplier, null);
    }

    /**
     * <p>Desc 查出询价单当前轮次中可显示且尚无供应商状态的供应客商，</p>
     * <p>将其已启用的管理员作为消息接收人</p>
     *
     * @return Map<String, Set < Long>>
     */
    private Map<String, Set<Long>> parseSourceToUserIds(String source, String fieldName) {
        Map<String, Set<Long>> map = new HashMap<>(8);
        String[] bdSupplierKey = fieldName.split("\\.");
        // The split parts only gate on their count; the query names its fields directly. Fewer
        // than three parts give an empty result.
        if (bdSupplierKey.length >= 3) {
            JSONArray array = JSONArray.parseArray(source);
            Set<Long> billIds = new HashSet<>(array.size());
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String businessKey = jsonObject.getString("businesskey");
                // Each businesskey must parse as a long bill id, else Long.valueOf throws.
                billIds.add(Long.valueOf(businessKey));
            }
            if (billIds.size() > 0) {
                // 查供应商
                QFilter qFilter = new QFilter("id", "in", billIds);
                qFilter.and("entryentity.canshow", "=", Boolean.TRUE);
                // Each row pairs a bill's header turns with one entry's round, partner and status.
                DynamicObjectCollection inquirys = QueryServiceHelper.query("sou_inquiry",
                        "id,turns,entryentity.supplier.bizpartner.id bizpartnerid,entryentity.entryturns entryturns,entryentity.supentrystatus supentrystatus",
                        new QFilter[]{qFilter});
                for (DynamicObject inquiry : inquirys) {
                    // 供应商属于当前轮次且尚无供应商状态
                    if (StringUtils.equals(inquiry.getString("turns"), inquiry.getString("entryturns")) && StringUtils.isEmpty(inquiry.getString("supentrystatus"))){
                        // Keyed by the id read back from the query as a string; only bills with at
                        // least one kept entry get a key.
                        Set<Long> ids = map.get(inquiry.getString("id"));
                        if (ids == null) {
                            ids = new HashSet<>();
                            map.put(inquiry.getString("id"), ids);
                        }

                        ids.add(inquiry.getLong("bizpartnerid"));
                    }
                }
            }
        }
        // 供应客商下的已启用管理员id
        for (Map.Entry<String, Set<Long>> entry : map.entrySet()) {
            List<Long> adminSupUserIdsByBizPartner = BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(entry.getValue());
            // Replacing the value of an existing key does not disturb the entrySet loop.
            map.put(entry.getKey(), new HashSet<>(adminSupUserIdsByBizPartner));
        }
        return map;
    }
}
