/*
 * Converts quote bill rows into per-subject-matter price records, totals them per supplier to pick
 * the winning suppliers, and builds relation maps between inquiry entries and their quote entries.
 * convertToSubjectMatterPriceInfoByQuoBillEntry first maps inquiry entry keys to inquiry entry
 * ids. It then loads every active quote entry that shares a source entry with the given quote
 * entries, builds a price record for each and converts it to the bill currency.
 * obtainElectionSupplierIds expects that output, because it reads only the converted figures, sums
 * them per supplier and keeps the lowest total, breaking ties by earliest quote date. The
 * remaining methods turn query results or compare-tool objects into id sets or into relation info
 * keyed by source entry id.
 */
package kd.scm.sou.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
import kd.bos.util.StringUtils;
import kd.scm.sou.common.entity.InquiryQuoteEntryRelationInfo;
import kd.scm.sou.common.entity.InquiryQuoteRelationInfo;
import kd.scm.soucore.entity.ExchangeRateInfo;
import kd.scm.soucore.entity.SubjectMatterPriceInfo;
import kd.scm.soucore.entity.SupplierQuoteInfo;
import kd.scm.soucore.helper.SubjectMatterCalculateHelper;

/**
 * 寻源公共信息操作类
 */
public class InquiryInfoHelper {

    /**
     * 获取标包信息价格部分信息
     * 
     * @param inquiryNo 源单编号
     * @param quoteEntryIds 报价单明细id
     * @return SubjectMatterPriceInfo集合
     */
    public static List<SubjectMatterPriceInfo> convertToSubjectMatterPriceInfoByQuoBillEntry(
                                                                                              String inquiryNo,
                                                                                              Set<String> quoteEntryIds) {
        // Loads one row per material entry of the inquiry bill with this number, so an unknown
        // number gives an empty map and therefore an empty result.
        DynamicObjectCollection inquiryInfos =
                QueryServiceHelper.query("sou_inquiry",
                                         "materialentry.id,materialentry.prentryid",
                                         new QFilter[] {
                                             new QFilter("billno", "=",
                                                         inquiryNo) });
        // Key is the entry's prentryid when present, otherwise its own id as text, and the value
        // is always the inquiry entry's own id. Quote rows carry this key as srcentryid, which is
        // how a quote row finds its subject matter. If two entries share a key, the later row
        // overwrites the earlier.
        Map<String, Long> inquiryEntryIdMap = new HashMap<>();
        for (DynamicObject inquiryInfo : inquiryInfos) {
            String prentryid =
                    inquiryInfo.getString("materialentry.prentryid");
            inquiryEntryIdMap.put(
                         StringUtils.isNotEmpty(prentryid) ? prentryid
                                                           : inquiryInfo.getString(
                                                                                   "materialentry.id"),
                         inquiryInfo.getLong(
                                             "materialentry.id"));
        }
        // The capacity is only a hint: the list can end up longer or shorter than quoteEntryIds,
        // because the quote query widens to every active quote on the same source entries.
        List<SubjectMatterPriceInfo> subjectMatterPriceInfos =
                new ArrayList<>(quoteEntryIds.size());
        DynamicObjectCollection quoteBillEntry = getSrcQuoteBillEntry(quoteEntryIds);
        for (DynamicObject quote : quoteBillEntry) {
            // Rows returned by the widened quote query whose srcentryid matches no entry of this
            // inquiry are skipped.
            Long subjectMatterId = inquiryEntryIdMap.get(quote.getString("srcentryid"));
            if (subjectMatterId != null) {
                // Figures are in the quote currency, subjectMatterId links back to the inquiry
                // entry, and the quote bill's auditdate becomes the quote date used later to break
                // ties.
                SubjectMatterPriceInfo priceInfo = 
                        SubjectMatterPriceInfo.builder()
                        .price(quote.getBigDecimal("price"))
                        .taxPrice(quote.getBigDecimal("taxprice"))
                        .taxAmount(quote.getBigDecimal("taxamount"))
                        .amount(quote.getBigDecimal("amount"))
                        .currId(quote.getLong("quotecurr_id"))
                        .quoteDate(quote.getDate("auditdate"))
                        .qty(quote.getBigDecimal("inquiryqty"))
                        .taxType(quote.getString("taxtype"))
                        .subjectMatterId(subjectMatterId)
                        .supplierId(quote.getLong("supplier_id"))
                        .taxRate(quote.getBigDecimal("taxrate"))
                        .build();        
                // Describes the conversion from the quote currency (quotecurr_id) to the bill
                // currency (curr_id), using the row's exchange rate, its rate type and the bill
                // currency's amount and price precision.
                ExchangeRateInfo exchangeRateInfo = 
                        new ExchangeRateInfo();
                exchangeRateInfo.setRate(quote.getBigDecimal("exrate"));
                exchangeRateInfo.setExchangeRateType(quote.getString("entryquotation"));
                exchangeRateInfo.setAmountPrecision(quote.getInt("curr.amtprecision"));
                exchangeRateInfo.setPricePrecision(quote.getInt("curr.priceprecision"));
                exchangeRateInfo.setTargetCurrencyId(quote.getLong("curr_id"));
                exchangeRateInfo.setCurrencyId(quote.getLong("quotecurr_id"));
                // Conversion runs before the record is added, so each returned record carries
                // converted figures. obtainElectionSupplierIds reads them through
                // getTargetCurrPriceInfo and ignores records where that is null.
                SubjectMatterCalculateHelper.calculateToTargetCurrPrice(priceInfo, exchangeRateInfo);
                subjectMatterPriceInfos.add(priceInfo);
            }
        }
        return subjectMatterPriceInfos;
    }

    /**
     * 查询与指定报价单明细同源的有效报价单明细
     * 
     * @param quoteEntryIds 报价单明细id
     * @return 报价单明细
     */
    private static DynamicObjectCollection getSrcQuoteBillEntry(Set<String> quoteEntryIds) {
        // Ids arrive as strings, and Long.parseLong throws NumberFormatException on any
        // non-numeric id, so callers must pass numeric text.
        Set<Long> quoteEntryIdLongs = new HashSet<>(quoteEntryIds.size());
        for (String quoteEntryId : quoteEntryIds) {
            quoteEntryIdLongs.add(Long.parseLong(quoteEntryId));
        }
        // First query: finds the source entry ids of the given quote entries.
        DynamicObjectCollection srcEntryRows =
                QueryServiceHelper.query("sou_quote",
                                         "materialentry.srcentryid srcentryid",
                                         new QFilter[] {
                                             new QFilter(
                                                         "materialentry.id",
                                                         "in",
                                                         quoteEntryIdLongs) });
        Set<String> srcentryids = new HashSet<>();
        for (DynamicObject quote : srcEntryRows) {
            srcentryids.add(quote.getString("srcentryid"));
        }
        // Second query widens the set to every quote entry, on any quote bill, that points at one
        // of those source entries and has entrystatus A. As a result, quotes from other quote
        // bills on the same source entries are included.
        QFilter qFilter = 
                new QFilter("materialentry.srcentryid",
                            "in", srcentryids);
        qFilter.and("materialentry.entrystatus",
                    "=", "A");
        // The aliases here (price, srcentryid, supplier_id, curr_id and the rest) are the names
        // convertToSubjectMatterPriceInfoByQuoBillEntry reads, so renaming one means changing the
        // reader too. curr supplies the conversion target currency and its precisions.
        DynamicObjectCollection quoteBillEntry = QueryServiceHelper.query("sou_quote",
                                                                          "taxtype,"
                                                                                  + "materialentry.price price,"
                                                                                  + "materialentry.taxprice taxprice,"
                                                                                  + "materialentry.taxamount taxamount,"
                                                                                  + "materialentry.amount amount,"
                                                                                  + "materialentry.quotecurr quotecurr_id,"
                                                                                  + "materialentry.inquiryqty inquiryqty,"
                                                                                  + "materialentry.srcentryid srcentryid,"
                                                                                  + "auditdate,"
                                                                                  + "supplier supplier_id,"
                                                                                  + "materialentry.entryquotation entryquotation,"
                                                                                  + "materialentry.taxrate taxrate, "
                                                                                  + "materialentry.exrate exrate,"
                                                                                  + "curr.id curr_id,"
                                                                                  + "curr.amtprecision,"
                                                                                  + "curr.priceprecision",
                                                                          new QFilter[] {
                                                                              qFilter });
        return quoteBillEntry;
    }

    /**
     * 获取中标供应商ID
     * 
     * @param electionType 中标类型
     * @param subjectMatterPriceInfos 转换后的价格信息
     * @return 中标供应商ID
     */
    public static Set<Long> obtainElectionSupplierIds(String electionType,
                                                      List<SubjectMatterPriceInfo> subjectMatterPriceInfos) {
        // Holds one SupplierQuoteInfo per supplier, which accumulates the untaxed and taxed
        // target-currency totals across all of that supplier's records.
        Map<Long, SupplierQuoteInfo> supplierIdAmountMap = new HashMap<>(subjectMatterPriceInfos.size());
        for (SubjectMatterPriceInfo subjectMatterPriceInfo : subjectMatterPriceInfos) {
            SubjectMatterPriceInfo targetCurrPriceInfo =
                    subjectMatterPriceInfo.getTargetCurrPriceInfo();
            if (targetCurrPriceInfo != null) {
                Long supplierId = targetCurrPriceInfo.getSupplierId();
                // The first record of a supplier creates its entry, and later records add to the
                // same object.
                SupplierQuoteInfo supplierQuoteInfo =
                        supplierIdAmountMap.computeIfAbsent(supplierId,
                                                            k -> new SupplierQuoteInfo(supplierId));
                // The quote date is overwritten on every record, so a supplier ends up with the
                // date of its last record in list order.
                supplierQuoteInfo.setQuoteDate(targetCurrPriceInfo.getQuoteDate());
                BigDecimal amount = supplierQuoteInfo.getAmount();
                // Totals start from zero on the first record. Example: a supplier with records of
                // 100 and 50 ends with an amount of 150.
                if (amount == null) {
                    amount = BigDecimal.ZERO;
                }
                supplierQuoteInfo.setAmount(amount.add(targetCurrPriceInfo.getAmount()));
                BigDecimal taxAmount = supplierQuoteInfo.getTaxAmount();
                if (taxAmount == null) {
                    taxAmount = BigDecimal.ZERO;
                }
                supplierQuoteInfo.setTaxAmount(taxAmount.add(targetCurrPriceInfo.getTaxAmount()));
            }
        }
        // Winner selection works on the summed totals, not on individual records.
        return getElectionSupplierIds(electionType, supplierIdAmountMap);
    }

    /**
     * 根据询价单和供应商id获取对应的报价单明细id集合
     * 
     * @param inquiryNo 询价单号码
     * @param supplierIds 供应商id
     * @return 报价单明细id
     */
    public static Set<Long> obtainElectionQuoteEntryIdsBySupplierIds(String inquiryNo,
                                                                     Set<Long> supplierIds) {
        // Returns an empty set only when the number is blank and the supplier set is empty at the
        // same time; in every other case the query runs.
        if (StringUtils.isBlank(inquiryNo) && supplierIds.isEmpty()) {
            return Collections.<Long>emptySet();
        }
        
        // Both filters apply together: it keeps quote entries of this inquiry number whose
        // supplier is in the set. entryid2 is the alias for the quote entry id.
        DynamicObjectCollection quoteBillEntry =
                QueryServiceHelper.query("sou_quote", 
                                         "materialentry.id entryid2", 
                                         new QFilter[] {
                                             new QFilter("inquiryno", "=", inquiryNo),
                                             new QFilter("supplier.id", "in", supplierIds) 
                                         });
        // Collecting into a set collapses duplicate entry ids.
        return quoteBillEntry.stream().map(quote -> quote.getLong("entryid2")).collect(Collectors.toSet());
    }

    /**
     * 获取询价比价工具中供应商对应的报价单id集合
     * 
     * @param quoteDetails 比价工具报价明细
     * @param supplierIds 供应商Ids
     * @return 报价单id集合
     */
    public static Set<Long> obtainElectionQuoteEntryIdsByCompareTools(DynamicObjectCollection quoteDetails,
                                                                      Set<Long> supplierIds) {
        // Any null or empty input returns an immutable empty set without touching the rows.
        if (quoteDetails == null
                || quoteDetails.isEmpty()
                || supplierIds == null
                || supplierIds.isEmpty()) {
            return Collections.<Long>emptySet();
        }
        // Keeps detail rows whose supplier2_id is in the set and returns their entryid2 values.
        return quoteDetails.stream()
                .filter(quote -> supplierIds.contains(quote.getLong("supplier2_id")))
                .map(quote -> quote.getLong("entryid2"))
                .collect(Collectors.toSet());
    }

    /**
     * 获取中标供应商ID集合
     * 
     * @param electionType 中标类型
     * @param supplierIdAmountMap key:供应商id value:汇总后的报价金额和税额
     * @return 中标供应商id
     */
    private static Set<Long> getElectionSupplierIds(String electionType,
                                                    Map<Long, SupplierQuoteInfo> supplierIdAmountMap) {
        // 供应商id集合
        Set<Long> supplierIds = new HashSet<>(supplierIdAmountMap.size());
        // 中标金额
        BigDecimal minAmount = null;
        // 报价时间
        Date earliestDate = null;
        for (Map.Entry<Long, SupplierQuoteInfo> entry : supplierIdAmountMap.entrySet()) {
            // An electionType of adoptselecttaxamount compares taxed totals. Any other value,
            // including null, compares untaxed totals.
            SupplierQuoteInfo supplierQuoteInfo = entry.getValue();
            // 报价金额
            BigDecimal currentAmount =
                    "adoptselecttaxamount".equals(electionType) ? supplierQuoteInfo.getTaxAmount()
                                                                : supplierQuoteInfo.getAmount();

            // 过滤 报价金额小于等于0 的供应商
            if (currentAmount.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            // A strictly lower amount starts a new winner set and takes this supplier's date as
            // the earliest. Example: A=100, B=80 and C=80, with C dated before B. B replaces A,
            // then C ties B on amount but has the earlier date, so C replaces B and the result is
            // {C}.
            if (minAmount == null || currentAmount.compareTo(minAmount) < 0) {
                minAmount = currentAmount;
                earliestDate = supplierQuoteInfo.getQuoteDate();
                supplierIds.clear();
                supplierIds.add(entry.getKey());
            }
            else if (currentAmount.compareTo(minAmount) == 0) {
                // On an equal amount, an earlier date, or no date held yet, takes over the set. An
                // identical date joins the set. A later or null current date is ignored.
                Date currentDate = supplierQuoteInfo.getQuoteDate();
                if (earliestDate == null
                        || (currentDate != null && currentDate.before(earliestDate))) {
                    earliestDate = currentDate;
                    supplierIds.clear();
                    supplierIds.add(entry.getKey());
                }
                else if (currentDate != null && currentDate.compareTo(earliestDate) == 0) {
                    // Same amount and same date, so both suppliers win.
                    supplierIds.add(entry.getKey());
                }
            }
        }
        // The set is empty when no supplier has a positive total.
        return supplierIds;
    }

    /**
     * 转换数据库对象为InquiryQuoteRelationInfo
     * 
     * @param compareToolsObject 比价工具对象
     * @return InquiryQuoteRelationInfo
     */
    public static InquiryQuoteRelationInfo convertToInquiryQuoteRelationInfo(DynamicObject compareToolsObject) {
        // A null compare-tools object yields an empty relation info rather than null.
        InquiryQuoteRelationInfo inquiryQuoteRelationInfo = new InquiryQuoteRelationInfo();
        if (compareToolsObject != null) {
            // Each inquiry_entry row carries its source entry id in srcentryid1 and its quote rows
            // in the nested quote_entry collection.
            DynamicObjectCollection inquiryCols =
                    compareToolsObject.getDynamicObjectCollection("inquiry_entry");
            for (DynamicObject inquiryCol : inquiryCols) {
                String entryId = inquiryCol.getString("srcentryid1");
                DynamicObjectCollection quoteInfos =
                        inquiryCol.getDynamicObjectCollection("quote_entry");
                // Rows sharing a srcentryid1 merge into one relation entry.
                InquiryQuoteEntryRelationInfo inquiryQuoteEntryRelationInfo = 
                        inquiryQuoteRelationInfo.getInquiryQuoteEntryRelationInfoMap()
                        .computeIfAbsent(entryId, 
                        relationInfo -> new InquiryQuoteEntryRelationInfo());
                for (DynamicObject quoteInfo : quoteInfos) {
                    // Builds a reverse index from quote entry id (entryid2) to source entry id. A
                    // quote entry that appears twice keeps its last mapping.
                    inquiryQuoteRelationInfo.getQuoteEntryIdSourceIdMap()
                        .put(quoteInfo.getString("entryid2"), entryId);
                    // hasAdopt turns true if any quote row of the entry has result2 equal to "1",
                    // and this method never sets it back to false.
                    if ("1".equals(quoteInfo.getString("result2"))) {
                        inquiryQuoteEntryRelationInfo.setHasAdopt(true);
                    }
                    inquiryQuoteEntryRelationInfo.getQuoteEntryList().add(quoteInfo);
                }
            }
        }
        return inquiryQuoteRelationInfo;
    }

    /**
     * 转换数据库对象为InquiryQuoteRelationInfo
     * 
     * @param quoteBillEntry 采购报价单明细行动态属性集合
     * @return InquiryQuoteRelationInfo inquiryRelationInfo
     */
    public static InquiryQuoteRelationInfo convertToInquiryRelationInfoFromQuote(DynamicObjectCollection quoteBillEntry) {
        // Groups quote rows by srcentryid only. Unlike the compare-tools variant, it fills no
        // reverse map and sets no adopt flag.
        InquiryQuoteRelationInfo inquiryQuoteRelationInfo = new InquiryQuoteRelationInfo();
        if (quoteBillEntry != null) {
            for (DynamicObject bill : quoteBillEntry) {
                String entryId = bill.getString("srcentryid");
                InquiryQuoteEntryRelationInfo inquiryQuoteEntryRelationInfo =
                        inquiryQuoteRelationInfo.getInquiryQuoteEntryRelationInfoMap()
                                .computeIfAbsent(entryId,
                                                 relationInfo -> new InquiryQuoteEntryRelationInfo());
                inquiryQuoteEntryRelationInfo.getQuoteEntryList().add(bill);
            }
        }
        return inquiryQuoteRelationInfo;
    }

}
