/*
 * Finds the supplier users to notify for each bill by keeping entry rows whose supplier status
 * equals the value a subclass supplies. The batch path reads bills from a JSON array and gathers
 * each matching row's user id and partner id. It then checks which of those users are enabled:
 * enabled users are kept as is, and a disabled one is swapped for an enabled admin of its partner,
 * all such partners being looked up in one query. The single-bill path hands off to helpers
 * inherited from IParseEvtSource.
 */
package kd.scm.sou.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.IParseEvtSource;

/**
 * <p>Desc 取分录中供应商状态符合 {@link #getSupEntryStatus()} 的供应用户作为消息接收人</p>
 */
public abstract class AbstractParseSourceToSupenroll implements IParseEvtSource {

    @Override
    public String setBasedataName() {
        return "bd_supplier";
    }

    /**
     * Subclasses return the status text compared with each entry's supentrystatus; equals is
     * called on this value, so it must not be null.
     */
    abstract String getSupEntryStatus();

    @Override
    public Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String bosOrg) {
        // 比较简单，直接硬编码
        fieldName = fieldName + ".bizpartner";
        // Appending ".bizpartner" turns a two-part field name into three keys: the entry array
        // key, the supplier object key and the partner key.
        return parseSourceToUserIds(source, fieldName);
    }
    @Override
    public Set<Long> parseSourceToOthers(String billKey, String source) {
        // 比较简单，直接硬编码
        String bdSupplier = parseFieldNameByBillKey(source, billKey, "bd_supplier");
        return getResultByMap(billKey, source, bdSupplier, null);
    }

    /**
     * <p>Desc 取每张单据中供应商状态符合条件的供应用户作为消息接收人，</p>
     * <p>已禁用的供应用户改为发给其供应客商下已启用的管理员</p>
     *
     * @return Map<String, Set<Long>>
     */
    private Map<String, Set<Long>> parseSourceToUserIds(String source, String fieldName) {
        Map<String, Set<Long>> ids = new HashMap<>(8);
        // 1.获取供应商状态符合条件的供应用户id, 以及供应用户所属的供应客商id
        Set<Long> userIds = new HashSet<>();
        // Maps each matched user id to its partner id; step 2 overwrites enabled users with 0, so
        // afterwards a non-zero value means the user was not found enabled. A user seen in several
        // rows keeps the partner of the last row.
        Map<Long, Long> userBizpartnerMap = new HashMap<>(1024);
        String[] bdSupplierKey = fieldName.split("\\.");
        // With fewer than three path parts nothing is parsed and the method returns an empty map.
        if (bdSupplierKey.length >= 3) {
            JSONArray array = JSONArray.parseArray(source);
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Set<Long> supenrollIds = new HashSet<>();
                String businessKey = jsonObject.getString("businesskey");
                JSONArray entryentity = jsonObject.getJSONArray(bdSupplierKey[0]);
                for (int j = 0; j < entryentity.size(); j++) {
                    JSONObject entryObj = entryentity.getJSONObject(j);
                    String supEntryStatus = entryObj.getString("supentrystatus");
                    if (getSupEntryStatus().equals(supEntryStatus)) {
                        JSONObject supenroll = entryObj.getJSONObject("supenroll");
                        Long supenrollId = supenroll.getLong("id");
                        userIds.add(supenrollId);
                        // 每个商机对应的供应用户
                        supenrollIds.add(supenrollId);
                        // 保存供应用户与供应客商的对应关系
                        JSONObject supplier = entryObj.getJSONObject(bdSupplierKey[1]);
                        JSONObject bizpartner = supplier.getJSONObject(bdSupplierKey[2]);
                        Long bizpartnerId = bizpartner.getLong("id");
                        userBizpartnerMap.put(supenrollId, bizpartnerId);
                    }
                }
                // 每个商机对应的供应用户
                ids.put(businessKey, supenrollIds);
            }
        }

        Map<Long, Long> adminSupUserIdsByBizPartner = new HashMap<>(8);
        // 2.查出已启用的供应用户, 并把其对应的供应客商id替换为0
        if (!userIds.isEmpty()) {
            // One query covers all matched users and returns only enabled bos_user rows; replace
            // only changes keys already in the map, so ids not collected above are ignored.
            DynamicObjectCollection enableUserIds = QueryServiceHelper.query("bos_user", "id", new QFilter[]{new QFilter("enable", "=", "1"), new QFilter("id", "in", userIds)});
            for (DynamicObject enableUser : enableUserIds) {
                long enableUserId = enableUser.getLong("id");
                if (enableUserId != 0) {
                    // 已启用的供应用户标记为0
                    userBizpartnerMap.replace(enableUserId, 0L);
                }
            }
            Set<Long> bizpartnerIds = new HashSet<>();
            // Collects the distinct partners of users still marked non-zero, i.e. disabled or
            // missing from bos_user; only these partners need an admin lookup.
            Iterator<Map.Entry<Long, Long>> iterator = userBizpartnerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Long> next = iterator.next();
                Long bizpartnerId = next.getValue();
                if (bizpartnerId != 0) {
                    bizpartnerIds.add(bizpartnerId);
                }
            }
            // 获取供应客商下的已启用的管理员
            if (!bizpartnerIds.isEmpty()) {
                // Queried only when at least one such partner exists; otherwise the admin map
                // stays empty.
                adminSupUserIdsByBizPartner = getEnableAdminSupUserIdsByBizPartner(bizpartnerIds);
            }
        }
        // 3.最终拿到的结果
        Map<String, Set<Long>> resultIds = new HashMap<>(8);
        // 拿到每个商机对应的供应用户id
        for (Map.Entry<String, Set<Long>> entry : ids.entrySet()) {
            Set<Long> supenrollIds = entry.getValue();
            Set<Long> newSupenrollIds = new HashSet<>(8);
            String businessKey = entry.getKey();
            //遍历出每个商机所有的供应用户
            for (Long supenrollId : supenrollIds) {
                //供应客商不为0说明供应用户已禁用，改发给该供应客商的管理员；为0则直接发给供应用户
                Long bizpartnerId = userBizpartnerMap.get(supenrollId);
                // Example: enabled user 11 maps to 0 and is kept; disabled user 12 with partner 5
                // is replaced by the admin recorded for 5, or dropped if partner 5 has no enabled
                // admin.
                if (bizpartnerId != 0) {
                    Long userId = adminSupUserIdsByBizPartner.get(bizpartnerId);
                    if (userId != null) {
                        newSupenrollIds.add(userId);
                    }
                } else {
                    newSupenrollIds.add(supenrollId);
                }
            }
            // Every business key from step 1 gets an entry, even when its set ends up empty.
            resultIds.put(businessKey, newSupenrollIds);
        }
        return resultIds;
    }

    /**
     * 获取供应客商下的已启用管理员
     * @param bizpartnerIdSet 供应客商id
     * @return 供应客商id与管理员用户id的对应关系
     */
    private Map<Long, Long> getEnableAdminSupUserIdsByBizPartner(Set<Long> bizpartnerIdSet) {
        // Admin flag set, partner in the given set, and user row enabled.
        QFilter[] qFilters = new QFilter[]{new QFilter("isadmin", "=", "1")
                .and(new QFilter("bizpartner", "in", bizpartnerIdSet))
                .and(new QFilter("enable", "=", "1"))};
        Map<Long, Long> map = new HashMap<>(8);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("AbstractParseSourceToSupenroll", "pur_supuser",
                "user,bizpartner",
                qFilters, "user")) {
            dataSet.forEach(row -> {
                Long userId = row.getLong("user");
                Long bizpartner = row.getLong("bizpartner");
                // Keyed by partner, so when a partner has several enabled admins only the last row
                // read is kept, giving one admin per partner.
                map.put(bizpartner, userId);
            });
        }
        return map;
    }

}
