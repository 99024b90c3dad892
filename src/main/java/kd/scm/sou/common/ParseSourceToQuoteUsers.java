/*
 * Finds recipients for each inquiry bill among the people on quotes raised against it. Bill
 * numbers from the JSON array select quo_quote rows in status C whose inquiryno matches and which
 * have a material entry in status A. Each quote's creator, modifier and auditor are gathered under
 * the bill's businesskey, then cut down to enabled supplier users in status C. There is no admin
 * fallback, so a bill can end with an empty set.
 */
package kd.scm.sou.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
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
import kd.scm.common.util.IParseEvtSource;

/**
 * <p>Desc 取单据对应的已审核报价单的创建人、修改人、审核人中已启用的供应商用户，<br>
 * 作为消息接收人。</p>
 */
public class ParseSourceToQuoteUsers implements IParseEvtSource {

    @Override
    public Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String bosOrg) {
        // 比较简单，直接硬编码
        return parseSourceToUserIds(source);
    }


    @Override
    public Set<Long> parseSourceToOthers(String billKey, String source) {
        // The batch path never reads fieldName, so no field path is passed here.
        return getResultByMap(billKey, source, null, null);
    }

    /**
     * <p>Desc 按单据编号查出已审核的报价单，取其创建人、修改人、审核人中</p>
     * <p>已启用且已审核的供应商用户 </p>
     *
     * @return Map<String, Set < Long>>
     */

    private Map<String, Set<Long>> parseSourceToUserIds(String source) {
        Map<String, Set<Long>> map = new HashMap<>(8);
        // 0.单据编号与业务主键的对应关系
        Map<String, String> businessKeyMap = new HashMap<>(8);
        // 单据编号
        List<String> billnos = new ArrayList<>(8);
        JSONArray array = JSONArray.parseArray(source);
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String businessKey = jsonObject.getString("businesskey");
            String billno = jsonObject.getString("billno");
            billnos.add(billno);
            // If two bills share a billno, the later businesskey wins and the earlier bill gets no
            // recipients.
            businessKeyMap.put(billno, businessKey);
        }
        // Rows for one quote may repeat when several of its material entries match; gathering into
        // a set below keeps each person once.
        DynamicObjectCollection quoteBills = QueryServiceHelper.query("quo_quote",
                "id,billno,inquiryno,creator,modifier,auditor",
                new QFilter[]{new QFilter("inquiryno", "in", billnos), new QFilter("billstatus", "=", "C"), new QFilter("materialentry.entrystatus", "=", "A")});
        for (DynamicObject quoteBill : quoteBills) {
            Set<Long> userIds = new HashSet<>(8);
            String billno = quoteBill.getString("inquiryno");
            String businessKey = businessKeyMap.get(billno);
            userIds.add(quoteBill.getLong("creator"));
            userIds.add(quoteBill.getLong("modifier"));
            userIds.add(quoteBill.getLong("auditor"));
            // Several quotes on one inquiry merge into one set, e.g. two quotes created by 7 and 8
            // give {7, 8} plus their modifiers and auditors.
            if (map.containsKey(businessKey)) {
                Set<Long> origin = map.get(businessKey);
                origin.addAll(userIds);
                map.put(businessKey, origin);
            } else {
                map.put(businessKey, userIds);
            }
        }
        // 1.只保留已启用且已审核的供应商用户
        if (!map.isEmpty()) {
            for (Map.Entry<String, Set<Long>> entry : map.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    Set<Long> userIds = entry.getValue();
                    // One query per bill; retainAll drops users who are not enabled or not in
                    // status C.
                    DynamicObjectCollection userDyns = QueryServiceHelper.query("pur_supuser", "id,user.id",
                            new QFilter[]{new QFilter("user.id", "in", userIds).and("enable", "=", "1")
                                    .and("status", "=", "C")});
                    Set<Long> enableUsers = userDyns.stream().map(userDyn -> userDyn.getLong("user.id")).collect(Collectors.toSet());
                    // 查出所有未禁用的用户id
                    userIds.retainAll(enableUsers);
                    map.put(entry.getKey(), userIds);
                }
            }
        }
        // Only bills with at least one matching quote appear as keys, so the result can hold fewer
        // keys than the input.
        return map;
    }
}
