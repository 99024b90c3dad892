/*
 * Decides, for selected inquiry entries, whether a compare bill may be created. The inquiry is
 * loaded by bill number and rejected outright while it is still quoting. Otherwise, all selected
 * entries are traced in one batch through quote entries to downstream compare bills. Each entry is
 * then judged from those bills' statuses and from its own row status, and the result goes into a
 * SouInquiryValidateInfo keyed by entry id.
 */
package kd.scm.sou.common.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.BizStatusEnum;
import kd.scm.sou.common.entity.SouEntryValidateInfo;
import kd.scm.sou.common.entity.SouInquiryValidateInfo;

/**
 * 询价单明细生成定标单（比价单）的校验服务（服务名 ISouToCompareValidateService）
 */
public class SouToCompareValidateServiceImpl {

    /**
     * 已存在已提交或已审核的定标单
     */
    private static final String STATUS_COMPARED = "A";

    /**
     * 行项目状态不是已开标
     */
    private static final String STATUS_NOT_OPENED = "B";

    /**
     * 可继续操作
     */
    private static final String STATUS_EFFECTIVE = "C";

    /**
     * Entry collection read from the loaded inquiry.
     */
    private static final String MATERIAL_ENTRY = "materialentry";

    /**
     * 校验询价单选中明细能否生成定标单
     * <p>
     * 询价单仍在报价中时不通过且不返回明细结果；否则每个选中明细返回一个校验结果：
     * A（已有已提交或已审核的定标单，带其单号）、B（行未开标）、C（可继续，带暂存定标单的单号，没有则为空）。
     *
     * @param inquiryNo 询价单号
     * @param entryIds 选中的询价单明细id
     * @param type 校验类型
     * @return 校验信息
     */
    public SouInquiryValidateInfo effectiveInquiryEntry(String inquiryNo, Set<Long> entryIds, String type) {
        SouInquiryValidateInfo validateInfo = new SouInquiryValidateInfo();
        validateInfo.setInquiryNo(inquiryNo);
        validateInfo.setType(type);
        // Tells the caller which property shows the compare bill number carried in each entry
        // result.
        validateInfo.setCompareNoPropertyName("comparebillno");
        DynamicObject inquiry = BusinessDataServiceHelper.loadSingle("sou_inquiry",
                "id,billno,bizstatus,materialentry.id,materialentry.entrybizstatus",
                new QFilter[] {new QFilter("billno", "=", inquiryNo)});
        // While the inquiry is still quoting, no entry may go on; the caller reports it.
        if (BizStatusEnum.ENROLMENT.getVal().equals(inquiry.getString("bizstatus"))) {
            // Success is false and the entry map stays empty in this case.
            validateInfo.setSuccess(false);
            return validateInfo;
        }
        validateInfo.setSuccess(true);
        // Covers every row of the inquiry, so a selected id that is missing from the inquiry looks
        // up null.
        Map<Long, String> entryBizStatusMap = new HashMap<>();
        for (DynamicObject row : inquiry.getDynamicObjectCollection(MATERIAL_ENTRY)) {
            entryBizStatusMap.put(row.getLong("id"), row.getString("entrybizstatus"));
        }
        // One lookup serves all selected entries, rather than one set of queries per entry.
        Map<Long, List<String[]>> compareBillsMap = getCompareBillsByInquiryEntry(entryIds);
        for (Long entryId : entryIds) {
            // An entry with no downstream compare bill gets an empty list and is judged only by
            // its row status.
            List<String[]> compareBills = compareBillsMap.getOrDefault(entryId, new ArrayList<>());
            validateInfo.getSouEntryValidateInfoMap().put(entryId,
                    validateEntry(entryBizStatusMap.get(entryId), compareBills));
        }
        return validateInfo;
    }

    /**
     * 校验一个询价单明细
     *
     * @param entryBizStatus 明细行项目状态
     * @param compareBills 该明细下游的定标单 {单号, 单据状态}
     * @return 明细校验信息
     */
    private SouEntryValidateInfo validateEntry(String entryBizStatus, List<String[]> compareBills) {
        String savedBillNo = null;
        // Bills arrive in compare-bill id order. The first submitted or audited bill in that order
        // is reported, and it takes precedence over the row status.
        for (String[] compareBill : compareBills) {
            String billStatus = compareBill[1];
            if (BillStatusEnum.SUBMIT.getVal().equals(billStatus) || BillStatusEnum.AUDIT.getVal().equals(billStatus)) {
                return new SouEntryValidateInfo(STATUS_COMPARED, compareBill[0]);
            }
            // Only the first saved bill is kept. Example: saved CB-1 then audited CB-2 gives A
            // with CB-2. Saved CB-1 alone gives C with CB-1 on an opened row, or B with no number
            // otherwise.
            if (savedBillNo == null && BillStatusEnum.SAVE.getVal().equals(billStatus)) {
                savedBillNo = compareBill[0];
            }
        }
        if (!BizStatusEnum.OPENEDTHEBID.getVal().equals(entryBizStatus)) {
            return new SouEntryValidateInfo(STATUS_NOT_OPENED, null);
        }
        return new SouEntryValidateInfo(STATUS_EFFECTIVE, savedBillNo);
    }

    /**
     * 按询价单明细查找下游定标单：询价单明细 -> 报价单明细（inquiryentryid，未记录时取 srcentryid）-> 定标单明细（srcentryid）
     *
     * @param inquiryEntryIds 询价单明细id
     * @return 询价单明细id -> 定标单 {单号, 单据状态}
     */
    private Map<Long, List<String[]>> getCompareBillsByInquiryEntry(Set<Long> inquiryEntryIds) {
        Map<Long, Long> quoteEntryToInquiryEntry = new HashMap<>();
        // The OR picks up quote entries that reference a selected inquiry entry in either field.
        QFilter quoteFilter = new QFilter("materialentry.inquiryentryid", "in", inquiryEntryIds);
        quoteFilter.or(new QFilter("materialentry.srcentryid", "in", inquiryEntryIds));
        for (DynamicObject row : QueryServiceHelper.query("sou_quote",
                "materialentry.id entryid,materialentry.inquiryentryid inquiryentryid,materialentry.srcentryid srcentryid",
                new QFilter[] {quoteFilter})) {
            long inquiryEntryId = row.getLong("inquiryentryid");
            if (inquiryEntryId == 0L) {
                inquiryEntryId = row.getLong("srcentryid");
            }
            // The OR can match a row through srcentryid even when its inquiryentryid points to
            // another entry; the effective id decides. Example: inquiryentryid 900 and srcentryid
            // 100, with only 100 selected, resolves to 900, so the row is dropped.
            if (inquiryEntryIds.contains(inquiryEntryId)) {
                quoteEntryToInquiryEntry.put(row.getLong("entryid"), inquiryEntryId);
            }
        }
        Map<Long, List<String[]>> result = new HashMap<>();
        // Without quote entries there can be no compare bills, so the second query is skipped.
        if (quoteEntryToInquiryEntry.isEmpty()) {
            return result;
        }
        // Compare entries point back to quote entries through srcentryid; sorting by id gives
        // validateEntry a fixed order.
        for (DynamicObject row : QueryServiceHelper.query("sou_compare",
                "billno,billstatus,materialentry.srcentryid srcentryid",
                new QFilter[] {new QFilter("materialentry.srcentryid", "in", quoteEntryToInquiryEntry.keySet())},
                "id")) {
            Long inquiryEntryId = quoteEntryToInquiryEntry.get(row.getLong("srcentryid"));
            // Skips rows whose srcentryid is not one of the collected quote entries.
            if (inquiryEntryId != null) {
                result.computeIfAbsent(inquiryEntryId, k -> new ArrayList<>())
                        .add(new String[] {row.getString("billno"), row.getString("billstatus")});
            }
        }
        return result;
    }
}
