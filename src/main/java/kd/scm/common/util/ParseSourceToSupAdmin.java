/*
 * Resolves message recipients for supplier notifications. It reads the business partners of each
 * bill's suppliers from the event source, then collects the enabled supplier administrators of
 * those partners, keyed per bill.
 */
package kd.scm.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 系统模板供应商消息：取单据中供应商所属供应客商下已启用的管理员作为消息接收人
 */
public class ParseSourceToSupAdmin implements IParseEvtSource {

    /**
     * The field path is fieldName plus ".bizpartner", split on dots; for fieldName "supplier" this
     * gives the segments supplier and bizpartner.
     */
    @Override
    public Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String bosOrg) {
        // 每张单据中供应商对应的供应客商
        Map<String, Set<Long>> bizPartnerIds = parseUserIds(source, (fieldName + ".bizpartner").split("\\."));
        Map<String, Set<Long>> userIds = new HashMap<>(8);
        for (Map.Entry<String, Set<Long>> entry : bizPartnerIds.entrySet()) {
            // A fresh set is made for each bill key so that each bill's recipients stay separate.
            userIds.put(entry.getKey(), new HashSet<>(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(entry.getValue())));
        }
        return userIds;
    }

    @Override
    public Set<Long> parseSourceToOthers(String billKey, String source) {
        // The single-source variant finds which field of the bill refers to bd_supplier and passes
        // it to the shared map-based resolution.
        String bdSupplier = parseFieldNameByBillKey(source, billKey, "bd_supplier");
        return getResultByMap(billKey, source, bdSupplier, null);
    }
}
