/*
 * Chooses message recipients for each bill from its creator, modifier and auditor, keeping only
 * those who are enabled supplier users with status C. When none of a bill's three people qualify,
 * the admins that BizPartnerUtil returns for the ids parsed from the bill's supplier path are used
 * instead. The batch path parses the JSON array of bills and runs one pur_supuser query per bill.
 * The single-bill path hands off to helpers inherited from IParseEvtSource.
 */
package kd.scm.sou.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.IParseEvtSource;

/**
 * 系统模板（报价单形状）：<br>
 * 报价单消息，向供应商发送<br>
 * Desc 取单据的创建人、修改人、审核人中已启用的供应商用户作为消息接收人，<br>
 * 若没有，则发给单据中供应商的已启用管理员。<br>
 */
public class ParseSourceToQuoteSups implements IParseEvtSource {
    @Override
    public String setBasedataName() {
        return "bd_supplier";
    }

    @Override
    public Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String bosOrg) {
        // 比较简单，直接硬编码
        fieldName = fieldName + ".bizpartner";
        // Appending ".bizpartner" extends the supplier field path by one step before it is split
        // into keys.
        return parseSourceToUserIds(source, fieldName);
    }


    @Override
    public Set<Long> parseSourceToOthers(String billKey, String source) {
        // 比较简单，直接硬编码
        String bdSupplier = parseFieldNameByBillKey(source, billKey, "bd_supplier");
        return getResultByMap(billKey, source, bdSupplier, null);
    }

    /**
     * Desc 取单据的创建人、修改人、审核人中已启用的供应商用户作为消息接收人，<br>
     * 若没有，则发给单据中供应商的已启用管理员<br>
     * @return Map<String, Set < Long>>
     */
    private Map<String, Set<Long>> parseSourceToUserIds(String source, String bdSupplier) {
        Map<String, Set<Long>> map = new HashMap<>(8);
        // 0.获取创建人、修改人、审核人
        JSONArray array = JSONArray.parseArray(source);
        for (int i = 0; i < array.size(); i++) {
            Set<Long> userIds = new HashSet<>(1024);
            JSONObject jsonObject = array.getJSONObject(i);
            String businessKey = jsonObject.getString("businesskey");
            // 创建人的id
            Long creator = jsonObject.getJSONObject("creator").getLong("id");
            userIds.add(creator);
            // 修改人的id
            Long modifier = jsonObject.getJSONObject("modifier").getLong("id");
            userIds.add(modifier);
            // 审核人的id
            Long auditor = jsonObject.getJSONObject("auditor").getLong("id");
            userIds.add(auditor);
            // Bills repeated under the same businesskey have their people merged into one set
            // rather than replaced.
            Set<Long> origin = map.get(businessKey);
            if (origin != null) {
                origin.addAll(userIds);
                map.put(businessKey, origin);
            } else {
                map.put(businessKey, userIds);
            }
        }
        // 1.按供应商字段解析每张单据对应的id
        String[] supplierKeys = bdSupplier.split("\\.");
        // Parsed for every bill up front, although only bills whose people all fail the check read
        // from it.
        Map<String, Set<Long>> ids = parseUserIds(source, supplierKeys);
        // 2.只保留已启用且已审核的供应商用户
        if (!map.isEmpty()) {
            for (Map.Entry<String, Set<Long>> entry : map.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    String businessKey = entry.getKey();
                    Set<Long> userIds = entry.getValue();
                    // pur_supuser keeps only users that are enabled and in status C; the bill's
                    // people are then intersected with their user ids.
                    DynamicObjectCollection userDyns = QueryServiceHelper.query("pur_supuser", "id,user.id",
                            new QFilter[]{new QFilter("user.id", "in", userIds).and("enable", "=", "1")
                                    .and("status", "=", "C")});
                    Set<Long> enableUsers = userDyns.stream().map(userDyn -> userDyn.getLong("user.id")).collect(Collectors.toSet());
                    // 查出所有未禁用的用户id
                    userIds.retainAll(enableUsers);
                    //如果没有可用的供应商用户，就改发给供应商的所有已启用管理员
                    if (userIds.isEmpty()) {
                        // Fallback: this bill's ids from the supplier path go to BizPartnerUtil,
                        // and the admin list it returns becomes the bill's recipients.
                        Set<Long> supplierUserIds = ids.get(businessKey);
                        List<Long> adminSupUserIdsByBizPartner = BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(supplierUserIds);
                        map.put(businessKey, new HashSet<>(adminSupUserIdsByBizPartner));
                    } else {
                        // Putting an existing key while iterating entrySet only swaps the value,
                        // so the loop is not disturbed.
                        map.put(businessKey, new HashSet<>(userIds));
                    }
                }
            }
        }
        return map;
    }
}
