/*
 * Maps compare-bill entries to the inquiry entries they come from, going through quote entries.
 * One query reads the selected quote entries, and each is resolved to an inquiry entry id.
 */
package kd.scm.sou.common.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 寻源单据关联关系服务（服务名 ISouInquiryRelationService）
 */
public class SouInquiryRelationServiceImpl {

    /**
     * 通过报价单明细取定标单（比价单）明细与询价单明细的对应关系
     * <p>
     * 询价单明细取报价单明细上记录的 inquiryentryid，未记录时取其来源明细 srcentryid。
     *
     * @param srcBillIds 报价单id
     * @param quoteEntryIdToCompareEntryId 报价单明细id -> 定标单明细id
     * @return 定标单明细id -> 询价单明细id
     */
    public Map<Long, Long> getCompareInquiryRelationByQuoteEntryIds(Set<Long> srcBillIds,
            Map<Long, Long> quoteEntryIdToCompareEntryId) {
        Map<Long, Long> relation = new HashMap<>();
        // Filters on both the quote bill ids and the quote entry ids, so only entries that are
        // keys of the input map are read.
        for (DynamicObject row : QueryServiceHelper.query("sou_quote",
                "materialentry.id,materialentry.inquiryentryid,materialentry.srcentryid",
                new QFilter[] {new QFilter("id", "in", srcBillIds),
                        new QFilter("materialentry.id", "in", quoteEntryIdToCompareEntryId.keySet())})) {
            Long compareEntryId = quoteEntryIdToCompareEntryId.get(row.getLong("materialentry.id"));
            long inquiryEntryId = row.getLong("materialentry.inquiryentryid");
            // A zero inquiryentryid counts as unrecorded, and srcentryid is used instead. Example:
            // quote entry 11 maps to compare entry 21 and has inquiryentryid 0 and srcentryid 31,
            // giving the pair 21 to 31.
            if (inquiryEntryId == 0L) {
                inquiryEntryId = row.getLong("materialentry.srcentryid");
            }
            // Rows with neither id set are left out. If two quote entries map to the same compare
            // entry, the later row overwrites the earlier one.
            if (compareEntryId != null && inquiryEntryId != 0L) {
                relation.put(compareEntryId, inquiryEntryId);
            }
        }
        return relation;
    }
}
