/*
 * Settles and ranks supplier quotations on a bid bill held as a DynamicObject, and also runs
 * related bill actions: pushing to purchase orders, changing dates, status sweeps and opening the
 * bid hall. For whole-bill ranking, extractSupQuoAmountMaps reduces the quotation entry to one
 * tax-included and one ex-tax amount per supplier, rankSupQuoAmt sorts them, rankSup writes
 * amounts and ranks into the supplier entry, and confirmBid writes the winner and profit. For
 * per-row quoting, getSupQuoWinMapByAdoptType picks a winner per material row,
 * setMaterialConfirmInfo turns each winner into an amount summed per supplier, and
 * setSupQuoteEntry writes those sums and statuses back. Most methods change the passed bill only
 * in memory; confirmBid, toOrder and updateBidStatus also save through SaveServiceHelper. In the
 * methods that read quotationtrend, "3" makes the highest amount win and flips the profit
 * subtraction.
 */
package kd.scm.sou.common;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.common.enums.SupBidStatusEnum;
import kd.scm.common.util.ApiUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.common.util.SouBidHallUtil;
import kd.scm.common.util.cal.CalculateUtils;
import kd.scm.sou.common.entity.QuoteWinInfo;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Holds no state; every method is static and works only on the objects passed in and the services
 * it calls.
 */
@SdkDeprecated
public class SouBidBillUtil {

    /**
     * Entry keys for the supplier rows and the quotation rows of the bid bill.
     */
    public static final String SUPQUOENTRY = "supquoentry";
    public static final String QUOENTRY = "quoentry";

    /**
     * 开标结果
     *
     * @param bidBill
     */
    public static void setbidBill(DynamicObject bidBill) {
        // isDesc stays false when the bill type has no quotationtrend property, so such bills rank
        // ascending and the lowest amount wins.
        boolean isDesc = false;
        DataEntityPropertyCollection properties = bidBill.getDynamicObjectType().getProperties();
        IDataEntityProperty quotationtrend = properties.get("quotationtrend");
        if (quotationtrend != null) {
            isDesc = "3".equals(quotationtrend.getValue(bidBill));
        }
        // Each call rebuilds both maps from the quotation entry; index 0 is tax-included and index
        // 1 ex-tax. The ex-tax map is passed to rankSup even when ranking uses tax-included
        // amounts.
        Map<String, BigDecimal> supQuoAmtMap = extractSupQuoAmountMaps(bidBill).get(0);
        Map<String, BigDecimal> supQuoAmtExTaxMap = extractSupQuoAmountMaps(bidBill).get(1);

        List<Entry<String, BigDecimal>> supQuoAmtList;//排序之后的供应商和报价数据集合
        String taxType = bidBill.getString("taxtype");
        // Ex-tax ranking is used only when taxtype and quotemode are both "2"; every other
        // combination ranks on tax-included amounts. taxType is dereferenced directly, so the bill
        // needs a non-null taxtype.
        if (taxType.equals("2") && "2".equals(bidBill.getString("quotemode"))) {
            supQuoAmtList = rankSupQuoAmt(supQuoAmtExTaxMap, isDesc);
        } else {
            supQuoAmtList = rankSupQuoAmt(supQuoAmtMap, isDesc);
        }

        // With no quotations nothing is ranked or confirmed; otherwise the first sorted entry is
        // taken as the winner, so the sort direction alone decides who wins.
        if (!supQuoAmtList.isEmpty()) {
            rankSup(bidBill, supQuoAmtList, supQuoAmtExTaxMap);
            //改变部分单据属性，比如采购金额，利润等
            confirmBid(bidBill, supQuoAmtList.get(0));
        }
    }

    /**
     * 按分录报价时行级确认
     *
     * @param bidBill
     * @param isConfirm 是否确认：为true时写入供应商状态和利润
     */
    public static void confirmBidEntryQuote(DynamicObject bidBill, boolean isConfirm) {
        // Row-level settlement: each material row gets its own winner, and a supplier's amount is
        // the sum over the rows it wins. With isConfirm false, winners are still written onto the
        // material rows and supamount onto supplier rows; only supplier statuses and bidprofit are
        // skipped.
        Set<Long> supplierSet = new HashSet<>();//存放报价供应商
        boolean max = false;//取值最大
        DataEntityPropertyCollection properties = bidBill.getDynamicObjectType().getProperties();
        IDataEntityProperty quotationtrend = properties.get("quotationtrend");
        // Defaults to "1", lowest wins, when the bill type lacks quotationtrend.
        String trend = "1";
        if (quotationtrend != null) {
            trend = bidBill.getString("quotationtrend");
            if ("3".equals(trend)) {
                max = true;
            }
        }
        // Grouping by materialrowid relies on that field holding the material row's primary key,
        // because setMaterialConfirmInfo looks winners up by String.valueOf of each material row's
        // pk. supplierSet is filled here with every quoting supplier, winners or not.
        Map<String, QuoteWinInfo> resultMap = getSupQuoWinMapByAdoptType(bidBill.getDynamicObjectCollection(QUOENTRY), "materialrowid", supplierSet, trend, null);

        Map<Long, BigDecimal> supQuoteAmountMap = new HashMap<Long, BigDecimal>();
        DynamicObjectCollection materialEntry = bidBill.getDynamicObjectCollection("materialentry");
        // true makes setMaterialConfirmInfo write winner price, tax price, supplier and amount
        // onto each material row; totalWin is the sum of every winning row amount.
        BigDecimal totalWin = setMaterialConfirmInfo(materialEntry, resultMap, supQuoteAmountMap, true);

        setSupQuoteEntry(bidBill.getDynamicObjectCollection("supquoentry"), supplierSet, supQuoteAmountMap, isConfirm);
        if (isConfirm) {
            // Example: with highest-wins, winning rows totalling 1200 against a sumtaxamount of
            // 1000 give bidprofit 200; with lowest-wins, 800 against 1000 also gives 200.
            if (max) {
                bidBill.set("bidprofit", totalWin.subtract(bidBill.getBigDecimal("sumtaxamount")));
            } else {
                bidBill.set("bidprofit", bidBill.getBigDecimal("sumtaxamount").subtract(totalWin));
            }
        }
        // supplierSet only holds suppliers seen in quotation rows, so bidnum counts quoting
        // suppliers whether or not isConfirm is set.
        bidBill.set("bidnum", supplierSet.size());//重复的供应商不重复统计
    }

    /**
     * 供应商信息赋值
     *
     * @param quoteEntry
     * @param supplierSet
     * @param supQuoteAmountMap
     */
    public static void setSupQuoteEntry(DynamicObjectCollection quoteEntry, Set<Long> supplierSet, Map<Long, BigDecimal> supQuoteAmountMap, boolean setStatus) {
        // Any null argument makes this a no-op, leaving supplier rows untouched.
        if (quoteEntry == null || supplierSet == null || supQuoteAmountMap == null) {
            return;
        }
        quoteEntry.forEach(info -> {
            Long supplierId = info.getLong("entrysupplier_id");
            if (supplierSet.contains(supplierId)) {
                // A supplier that quoted but won no row is in supplierSet but not in the map, so
                // it receives a null supamount; suppliers that never quoted keep their existing
                // supamount.
                info.set("supamount", supQuoteAmountMap.get(supplierId));
            }
            // When setStatus is true, suppliers that win a row get WINTHEBID, other quoting
            // suppliers FAILTHEBID, and suppliers that never quoted NOTBIDDING.
            if (setStatus) {
                if (supQuoteAmountMap.containsKey(supplierId)) {
                    info.set("supentrystatus", SupBidStatusEnum.WINTHEBID.getVal());
                } else if (supplierSet.contains(supplierId)) {
                    info.set("supentrystatus", SupBidStatusEnum.FAILTHEBID.getVal());
                } else {
                    info.set("supentrystatus", SupBidStatusEnum.NOTBIDDING.getVal());
                }
            }
        });
    }

    /**
     * 设置物料中标信息
     *
     * @param materialEntry
     * @param paramMap
     * @param supQuoteAmountMap
     * @param isSetRowInfo
     * @return
     */
    public static BigDecimal setMaterialConfirmInfo(DynamicObjectCollection materialEntry, Map<String, QuoteWinInfo> paramMap, Map<Long, BigDecimal> supQuoteAmountMap, boolean isSetRowInfo) {
        // Returns zero and writes nothing when any argument is null. Material rows with no winner
        // in paramMap are skipped and add nothing to the total or the supplier sums.
        if (materialEntry == null || paramMap == null || supQuoteAmountMap == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject info : materialEntry) {
            QuoteWinInfo quoteWinInfo = paramMap.get(String.valueOf(info.getPkValue()));
            if (quoteWinInfo == null) {
                continue;
            }
            // The winner's tax amount is recomputed as tax price times this row's qty, replacing
            // the quoteamount taken from the quotation; the QuoteWinInfo held in paramMap is
            // changed in place. Example: tax price 12.5 and qty 4 give 50.
            quoteWinInfo.setTaxAmount(quoteWinInfo.getWinTaxPrice().multiply(info.getBigDecimal("qty")));
            if (isSetRowInfo) {
                info.set("winprice", quoteWinInfo.getWinPrice());
                info.set("wintaxprice", quoteWinInfo.getWinTaxPrice());
                info.set("winsupplier", quoteWinInfo.getSupplierId());
                info.set("winamount", quoteWinInfo.getTaxAmount());
            }
            // A supplier's amount is the sum of the rows it wins.
            BigDecimal amount = supQuoteAmountMap.get(quoteWinInfo.getSupplierId());
            if (amount == null) {
                amount = BigDecimal.ZERO;
            }
            // Example: a supplier winning rows of 50 and 30 ends with 80 in the map, and both rows
            // also add to the returned total.
            supQuoteAmountMap.put(quoteWinInfo.getSupplierId(), amount.add(quoteWinInfo.getTaxAmount()));
            total = total.add(quoteWinInfo.getTaxAmount());
        }
        return total;
    }

    /**
     * 获取供应商中标信息map
     *
     * @param quoteInfo    获取物料id，供应商id，价格的集合
     * @param rowKey       分组key：项目写all/单据分录写物料ID
     * @param supplierSet  参与的供应商，包括没有中标
     * @param cacheFunction
     * @return
     */
    public static Map<String, QuoteWinInfo> getSupQuoWinMap(DynamicObjectCollection quoteInfo, String rowKey, Set<Long> supplierSet, Function<DynamicObject, IPageCache> cacheFunction) {
        // Fixed trend "1", so the lowest quote amount wins each group.
        return getSupQuoWinMapByAdoptType(quoteInfo, rowKey, supplierSet, "1", cacheFunction);
    }

    /**
     * 获取供应商中标信息map
     *
     * @param quoteInfo    获取物料id，供应商id，价格的集合
     * @param rowKey       分组key：项目写all/单据分录写物料ID
     * @param supplierSet  参与的供应商，包括没有中标
     * @param quotationtrend 3:取最高报价，其他取最低报价
     * @param cacheFunction 放入缓存的function
     * @return
     */
    public static Map<String, QuoteWinInfo> getSupQuoWinMapByAdoptType(DynamicObjectCollection quoteInfo, String rowKey, Set<Long> supplierSet, String quotationtrend, Function<DynamicObject, IPageCache> cacheFunction) {
        // adoptType "2" keeps the highest quoteamount and "1" the lowest; a null or any other
        // trend means lowest.
        String adoptType = StringUtils.equals(quotationtrend, "3") ? "2" : "1";
        Map<String, QuoteWinInfo> resultMap = new HashMap<>();
        // With a null supplierSet the quotation entry is neither sorted nor read and the returned
        // map is empty; a null quoteInfo also yields an empty map.
        if (supplierSet == null) {
            return resultMap;
        }
        // The loop below relies on this call leaving quoteInfo in the order described below,
        // because only the first row seen for a supplier within a group is ever compared.
        SouBidHallUtil.sortByQuoteDate(quoteInfo, -1);
        // rowId stays "all" when rowKey is blank or "all", so every quotation falls into one
        // group; otherwise each row's rowKey value names its group.
        String rowId = "all";
        /*
         * 本物料所有供应商的ID，已经在供应商中标存在的，不放入最终结果，因为排序是按时间排序的，同一个供应商时间最新的记录排在前面
         */
        Map<String, Map<Long, String>> mapMap = new HashMap<>();
        if (quoteInfo != null) {
            for (DynamicObject info : quoteInfo) {

                // The cache callback runs for every row, including rows later skipped as repeat
                // quotes.
                if (cacheFunction != null) {
                    cacheFunction.apply(info);
                }

                if (StringUtils.isNotBlank(rowKey) && !"all".equals(rowKey)) {
                    rowId = info.getString(rowKey);
                }
                QuoteWinInfo quoteWinInfo = resultMap.get(rowId);
                if (quoteWinInfo == null) {
                    quoteWinInfo = new QuoteWinInfo();
                    resultMap.put(rowId, quoteWinInfo);
                }

                // 获取到该物料对应供应商已经存在记录了的供应商的集合信息
                Map<Long, String> supplierMap = mapMap.get(rowId);
                long quotesupplier_id = info.getLong("quotesupplier_id");
                // Added before any skip, so supplierSet ends up holding every quoting supplier,
                // including losers and repeat rows.
                supplierSet.add(quotesupplier_id);

                // The first row of a group becomes its winner without comparison, which also makes
                // sure quoteWinInfo has a tax amount before any later comparison reads it.
                if (Objects.isNull(supplierMap)) {
                    supplierMap = new HashMap<Long, String>();
                    supplierMap.put(quotesupplier_id, "");
                    mapMap.put(rowId, supplierMap);
                } else {
                    // A supplier already seen in this group is skipped, so only its first-seen
                    // quote competes.
                    if (supplierMap.containsKey(quotesupplier_id)) {
                        continue;
                    } else {
                        supplierMap.put(quotesupplier_id, "");
                        // The current winner is kept only when strictly better; on equal amounts
                        // the later-seen supplier replaces it. Example, lowest mode, group "all":
                        // A at 100 wins first, B at 90 replaces it since 100 is not below 90, then
                        // an older A at 80 is skipped as a repeat, leaving B at 90.
                        if (("1".equals(adoptType) && quoteWinInfo.getTaxAmount().compareTo(info.getBigDecimal("quoteamount")) < 0) || ("2".equals(adoptType) && quoteWinInfo.getTaxAmount().compareTo(info.getBigDecimal("quoteamount")) > 0)) {
                            continue;
                        }
                    }
                }

                // All five fields come from the same quotation row, so the winner's date, prices
                // and amount always describe one quote.
                quoteWinInfo.setSupplierId(quotesupplier_id);
                quoteWinInfo.setQuoteDate(info.getDate("quotedate"));
                quoteWinInfo.setWinPrice(info.getBigDecimal("quoteprice"));
                quoteWinInfo.setTaxAmount(info.getBigDecimal("quoteamount"));
                quoteWinInfo.setWinTaxPrice(info.getBigDecimal("quotetaxprice"));
            }
        }
        return resultMap;
    }

    /**
     * 改变部分单据属性，比如采购金额，利润等。
     *
     * @param bidBill
     * @param supQuoAmtEntry
     */
    public static void confirmBid(DynamicObject bidBill, Entry<String, BigDecimal> supQuoAmtEntry) {
        // supQuoAmtEntry is the first entry of the ranked list; its key is the supplier pk as a
        // string and is written to supplier in that form.
        BigDecimal amount = supQuoAmtEntry.getValue();
        BigDecimal sumTaxAmount = CommonUtil.getBigDecimalPro(bidBill.get("sumtaxamount"));
        bidBill.set("bidamount", amount);
        bidBill.set("supplier", supQuoAmtEntry.getKey());
        // 如果quotationtrend等于3，说明是取最高报价，利润=采购金额-总预估金额
        boolean max = false;
        DataEntityPropertyCollection properties = bidBill.getDynamicObjectType().getProperties();
        IDataEntityProperty quotationtrend = properties.get("quotationtrend");
        if (quotationtrend != null) {
            String trend = bidBill.getString("quotationtrend");
            if ("3".equals(trend)) {
                max = true;
            }
        }
        if (max) {
            bidBill.set("bidprofit", amount.subtract(sumTaxAmount));
        } else {
            // Lowest-wins example: sumtaxamount 1000 and a winning amount of 850 give bidprofit
            // 150.
            bidBill.set("bidprofit", sumTaxAmount.subtract(amount));
        }
        // The same pk is loaded as a quo_bidbill record, which is updated and saved here on its
        // own; bidBill itself is only changed in memory and has to be saved by the caller.
        DynamicObject quoBidBill = BusinessDataServiceHelper.loadSingle(bidBill.getPkValue(), "quo_bidbill");
        boolean bidForShowWinCompany = bidBill.getBoolean("open3");
        // Winner supplier and amount are copied only when open3 and open4 are set; the loaded
        // record is saved in either case.
        if (bidForShowWinCompany) {
            quoBidBill.set("supplier1", supQuoAmtEntry.getKey());
        }
        boolean bidForShowWinAmount = bidBill.getBoolean("open4");
        if (bidForShowWinAmount) {
            quoBidBill.set("amount1", amount);
        }
        SaveServiceHelper.save(new DynamicObject[]{quoBidBill});

        DynamicObjectCollection supQuoEntrys = bidBill.getDynamicObjectCollection("supquoentry");
        DynamicObject quoSup;
        // Every supplier row is overwritten: the matching supplier wins and all others, including
        // rows with no supplier, become failed, whether or not they quoted.
        for (DynamicObject supQuoEntry : supQuoEntrys) {
            quoSup = supQuoEntry.getDynamicObject("entrysupplier");
            if (quoSup != null && quoSup.getPkValue().toString().equals(supQuoAmtEntry.getKey())) {
                supQuoEntry.set("supentrystatus", SupBidStatusEnum.WINTHEBID.getVal());
            } else {
                supQuoEntry.set("supentrystatus", SupBidStatusEnum.FAILTHEBID.getVal());
            }
        }

        // bidnum counts distinct quoting suppliers from the quotation entry, not the supplier
        // rows.
        bidBill.set("bidnum", countQuoSup(bidBill));
    }

    /**
     * 从报价分录中统计报价供应商个数
     *
     * @param bidBill
     * @return 报价分录中不重复的报价供应商个数
     */
    public static int countQuoSup(DynamicObject bidBill) {
        // An empty quotation entry gives 0.
        DynamicObjectCollection quoCols = bidBill.getDynamicObjectCollection("quoentry");
        Set<String> quoSupPkSet = new HashSet<>();
        Object quoSupplierPk = null;
        Object quoSupObj;
        for (DynamicObject quoCol : quoCols) {
            quoSupObj = quoCol.get("quotesupplier");
            // quotesupplier may hold a loaded supplier object or a bare pk; both are reduced to
            // the pk's string form so the same supplier counts once either way. Rows with no
            // supplier add nothing.
            if (quoSupObj instanceof DynamicObject) {
                quoSupplierPk = ((DynamicObject) quoSupObj).getPkValue();
            } else {
                quoSupplierPk = quoSupObj;
            }
            if (null != quoSupplierPk) {
                quoSupPkSet.add(quoSupplierPk.toString());
            }
        }
        return quoSupPkSet.size();
    }

    /**
     * 供应商排名
     *
     * @param bidBill
     * @param supQuoAmtList
     */
    public static void rankSup(DynamicObject bidBill, List<Entry<String, BigDecimal>> supQuoAmtList) {
        // Rank follows list position: it is bumped for each list entry even when no supplier row
        // matches, so ranks can have gaps. Only the first matching supplier row gets the amount
        // and rank; later rows for the same supplier are left as they were.
        DynamicObjectCollection supQuoCols = bidBill.getDynamicObjectCollection("supquoentry");
        int rank = 1;
        for (Entry<String, BigDecimal> supQuoAmtEntry : supQuoAmtList) {
            boolean isMatched = false;
            for (DynamicObject supQuoCol : supQuoCols) {
                DynamicObject entrySup = supQuoCol.getDynamicObject("entrysupplier");
                if (!isMatched && entrySup.getPkValue().toString().equals(supQuoAmtEntry.getKey())) {
                    supQuoCol.set("supamount", supQuoAmtEntry.getValue());
                    supQuoCol.set("ranking", rank);
                    isMatched = true;
                }
            }
            rank++;
        }
    }

    /**
     * 供应商排名
     *
     * @param bidBill
     * @param supQuoAmtList
     */
    public static void rankSup(DynamicObject bidBill, List<Map.Entry<String, BigDecimal>> supQuoAmtList, Map<String, BigDecimal> supQuoAmtExTaxMap) {
        // Same matching as the two-argument rankSup, but rows without a supplier are passed over,
        // and the ex-tax amount is looked up with the same supplier key.
        DynamicObjectCollection supQuoCols = bidBill.getDynamicObjectCollection("supquoentry");
        int rank = 1;
        for (Map.Entry<String, BigDecimal> supQuoAmtEntry : supQuoAmtList) {
            boolean isMatched = false;
            for (DynamicObject supQuoCol : supQuoCols) {
                DynamicObject entrySup = supQuoCol.getDynamicObject("entrysupplier");
                if (entrySup != null && !isMatched && entrySup.getPkValue().toString().equals(supQuoAmtEntry.getKey())) {
                    supQuoCol.set("supamount", supQuoAmtEntry.getValue());
                    supQuoCol.set("supamountextax", supQuoAmtExTaxMap.get(supQuoAmtEntry.getKey()));
                    // seq and ranking carry the same value.
                    supQuoCol.set("seq", rank);
                    supQuoCol.set("ranking", rank);
                    isMatched = true;
                }
            }
            rank++;
        }
    }

    /**
     * @param bidBill
     * @return 统计报价分录中供应商
     */
    public static Map<String, BigDecimal> getSupQuoAmtMap(DynamicObject bidBill) {
        // Keeps each supplier's lowest quoteamount across all its quotes, whatever their dates.
        // Example: quotes of 100, 90 and 95 by one supplier leave 90.
        DynamicObjectCollection quoCols = bidBill.getDynamicObjectCollection("quoentry");
        Map<String, BigDecimal> supQuoAmtMap = new HashMap<>();
        for (DynamicObject quoCol : quoCols) {
            Object quoSupObj = quoCol.get("quotesupplier");
            Object quoSupplierPk;
            if (quoSupObj instanceof DynamicObject) {
                quoSupplierPk = ((DynamicObject) quoSupObj).getPkValue();
            } else {
                quoSupplierPk = quoSupObj;
            }
            String quoSupplierPkStr = quoSupplierPk.toString();
            BigDecimal newQuoAmt = quoCol.getBigDecimal("quoteamount");
            BigDecimal supNewQuoAmt = supQuoAmtMap.get(quoSupplierPkStr);
            if (supNewQuoAmt == null || newQuoAmt.compareTo(supNewQuoAmt) < 0) {
                supQuoAmtMap.put(quoSupplierPkStr, newQuoAmt);
            }
        }
        return supQuoAmtMap;
    }

    /**
     * 获取供应商最新报价金额（含税）
     *
     * @param bidBill
     * @return 统计报价分录中供应商
     */
    public static Map<String, BigDecimal> getNewestSupQuoAmtMap(DynamicObject bidBill) {
        // Rebuilds both maps on each call and returns only the tax-included one.
        return extractSupQuoAmountMaps(bidBill).get(0);
    }

    /**
     * 获取供应商最新报价金额（不含税）
     *
     * @param bidBill
     * @return 统计报价分录中供应商
     */
    public static Map<String, BigDecimal> getNewestSupQuoExTaxAmtMap(DynamicObject bidBill) {
        // Rebuilds both maps on each call and returns only the ex-tax one.
        return extractSupQuoAmountMaps(bidBill).get(1);
    }

    /**
     * 提取供应商报价金额的Map。
     *
     * @param bidBill
     * @return
     */
    private static List<Map<String, BigDecimal>> extractSupQuoAmountMaps(DynamicObject bidBill) {
        // Two modes: in total-quote mode each supplier's amount is the sum over materials of its
        // newest quote per material, priced from qty and unit price; otherwise it is the
        // quoteamount of the supplier's newest quotation. The returned list always has the
        // tax-included map at 0 and the ex-tax map at 1.
        DynamicObjectCollection quoCols = bidBill.getDynamicObjectCollection("quoentry");
        DynamicObjectCollection materialentrys = bidBill.getDynamicObjectCollection("materialentry");
        int size = quoCols.size();
        Map<String, BigDecimal> taxIncludedMap = new LinkedHashMap<>(size);
        Map<String, BigDecimal> taxExcludedMap = new LinkedHashMap<>(size);
        Map<String, Date> quoteDatMap = new LinkedHashMap<>(size);
        Map<String, Map<String, BigDecimal[]>> supplierMaterialQuotes = new HashMap<>(size);
        Map<String, Date> supplierMaterialLatestDates = new HashMap<>(size);
        // totalquote must be exactly Boolean.TRUE; a null value selects the per-bill mode.
        Boolean isTotalQuote = "2".equals(bidBill.getString("quotemode")) && Boolean.TRUE.equals(bidBill.get("totalquote"));
        Long quoSupplierPk;
        for (DynamicObject quoCol : quoCols) {
            Object quoSupObj = quoCol.get("quotesupplier");
            if (quoSupObj instanceof DynamicObject) {
                // The pk is cast to Long, so quotesupplier is expected to be a supplier object
                // with a Long pk or a Long itself.
                quoSupplierPk = (Long) ((DynamicObject) quoSupObj).getPkValue();
            } else {
                quoSupplierPk = (Long) quoSupObj;
            }
            Date newQuoteDate = quoCol.getDate("quotedate");
            BigDecimal newQuoAmt = quoCol.getBigDecimal("quoteamount");
            String supplierId = String.valueOf(quoSupplierPk);
            if (isTotalQuote) {
                DynamicObject currency = quoCol.getDynamicObject("quocurrency");
                Long materialId = quoCol.getLong("materialrowid");
                BigDecimal quotetaxprice = quoCol.getBigDecimal("quotetaxprice");
                BigDecimal quoteprice = quoCol.getBigDecimal("quoteprice");
                BigDecimal qty = null;
                // qty comes from the material row whose id equals materialrowid; the search stops
                // at the first match.
                for (DynamicObject materialentry : materialentrys) {
                    if (materialentry.getLong("id") == materialId.longValue()) {
                        qty = materialentry.getBigDecimal("qty");
                        break;
                    }
                }
                String key = supplierId + "-" + materialId;
                // Amounts are qty times the tax-included or ex-tax unit price, rounded to the
                // quote currency's amtprecision, rather than the stored quoteamount.
                BigDecimal taxIncludedAmount = CalculateUtils.calAmount(qty, quotetaxprice, currency.getInt("amtprecision"));
                BigDecimal taxExcludedAmount = CalculateUtils.calAmount(qty, quoteprice, currency.getInt("amtprecision"));
                // Only a strictly newer quote replaces the stored one for the same supplier and
                // material; an equal date keeps the first-seen row.
                if (supplierMaterialLatestDates.containsKey(key) && !newQuoteDate.after(supplierMaterialLatestDates.get(key))) {
                    continue;
                }
                // Each material key is overwritten, so a supplier holds at most one amount pair
                // per material.
                Map<String, BigDecimal[]> materialQuotes = supplierMaterialQuotes.getOrDefault(supplierId, new HashMap<>());
                materialQuotes.put(String.valueOf(materialId), new BigDecimal[]{taxIncludedAmount, taxExcludedAmount});
                supplierMaterialQuotes.put(supplierId, materialQuotes);
                supplierMaterialLatestDates.put(key, newQuoteDate);
            } else {
                Date supNewQuoDate = quoteDatMap.get(supplierId);
                // Outside total-quote mode the same quoteamount fills both maps, so ex-tax and
                // tax-included amounts are equal here.
                BigDecimal taxIncludedAmount = newQuoAmt;
                BigDecimal taxExcludedAmount = newQuoAmt;
                // A later quotedate replaces the supplier's stored amount; an equal date keeps the
                // earlier row. Suppliers stay in the LinkedHashMaps in the order their first quote
                // was seen.
                if (supNewQuoDate == null || newQuoteDate.after(supNewQuoDate)) {
                    quoteDatMap.put(supplierId, newQuoteDate);
                    taxIncludedMap.put(supplierId, taxIncludedAmount);
                    taxExcludedMap.put(supplierId, taxExcludedAmount);
                }
            }
        }
        // Example: supplier 7 quoting material 11 at qty 3 times tax price 10 and material 12 at
        // qty 2 times 5 gets 30 + 10 = 40 tax-included; the ex-tax sum uses quoteprice the same
        // way.
        if (isTotalQuote) {
            for (Map.Entry<String, Map<String, BigDecimal[]>> entry : supplierMaterialQuotes.entrySet()) {
                String supplierId = entry.getKey();
                BigDecimal taxIncludedTotal = BigDecimal.ZERO;
                BigDecimal taxExcludedTotal = BigDecimal.ZERO;
                for (BigDecimal[] amounts : entry.getValue().values()) {
                    taxIncludedTotal = taxIncludedTotal.add(amounts[0]);
                    taxExcludedTotal = taxExcludedTotal.add(amounts[1]);
                }
                taxIncludedMap.put(supplierId, taxIncludedTotal);
                taxExcludedMap.put(supplierId, taxExcludedTotal);
            }
        }
        List<Map<String, BigDecimal>> result = new ArrayList<>(2);
        result.add(taxIncludedMap);
        result.add(taxExcludedMap);
        return result;
    }

    /**
     * @param supQuoAmtMap
     * @return 对供应商和报价集合排序，默认递增
     */
    public static List<Entry<String, BigDecimal>> rankSupQuoAmt(Map<String, BigDecimal> supQuoAmtMap) {
        return rankSupQuoAmt(supQuoAmtMap, false);
    }

    /**
     * Sorts a new list of the map's entries by amount, ascending or, with isDesc, descending.
     * Collections.sort is stable, so suppliers with equal amounts keep the map's iteration order,
     * which then decides their relative rank.
     */
    public static List<Entry<String, BigDecimal>> rankSupQuoAmt(Map<String, BigDecimal> supQuoAmtMap, boolean isDesc) {
        List<Entry<String, BigDecimal>> supQuoAmtList = new ArrayList<>(supQuoAmtMap.entrySet());
        Collections.sort(supQuoAmtList, new Comparator<Entry<String, BigDecimal>>() {
            @Override
            public int compare(Entry<String, BigDecimal> o1, Entry<String, BigDecimal> o2) {
                return isDesc ? -o1.getValue().compareTo(o2.getValue()) : o1.getValue().compareTo(o2.getValue());
            }
        });
        return supQuoAmtList;
    }

    /**
     * 获取下推规则，根据源单分录编码查找
     *
     * @param objs
     * @param targetBillType
     * @return 下推规则
     */
    public static String getBotpRule(DynamicObject[] objs, String targetBillType) {
        // getBillIdInfo always returns both the billId and entryId keys, so the query is sent even
        // when no material row has a source. targetBillType is added to that same map before it is
        // sent as data.
        Map<String, Object> billInfoMap = getBillIdInfo(objs);
        String rules = "";
        if (billInfoMap.size() > 0) {
            Map<String, Object> param = new HashMap<>();
            billInfoMap.put("targetBillType", targetBillType);
            param.put("data", billInfoMap);
            param.put("code", "200");
            rules = ApiUtil.botpQuery(param);
            // An empty reply or "[]" yields null rather than an empty string.
            if (StringUtils.isEmpty(rules) || "[]".equals(rules)) {
                return null;
            }
        }
        return rules;
    }

    /**
     * 获取源单单据ID信息
     *
     * @param objs
     * @return 源单ID集合
     */
    public static Map<String, Object> getBillIdInfo(DynamicObject[] objs) {
        // Collects distinct source bill ids and source entry ids across all bills; rows missing
        // either id, or holding only whitespace, are skipped. The sets are flat, so which entry
        // belongs to which bill is not kept.
        Map<String, Object> dataMap = new HashMap<>(8);
        Set<String> entryIdSet = new HashSet<>();
        Set<String> billIdSet = new HashSet<>();
        for (DynamicObject obj : objs) {
            DynamicObjectCollection entryCol = obj.getDynamicObjectCollection("materialentry");
            for (DynamicObject entry : entryCol) {
                // 获取源单单据ID和分录ID，通过分录查找到源单
                Object srcBillIdValue = entry.get("srcbillid");
                Object srcEntryIdValue = entry.get("srcentryid");
                if (srcEntryIdValue == null || srcEntryIdValue.toString().trim().isEmpty() || srcBillIdValue == null || srcBillIdValue.toString().trim().isEmpty()) {
                    continue;
                } else {
                    String srcBillId = srcBillIdValue.toString();
                    String srcBillEntryId = srcEntryIdValue.toString();
                    entryIdSet.add(srcBillEntryId);
                    billIdSet.add(srcBillId);
                }
            }
        }
        dataMap.put("billId", billIdSet);
        dataMap.put("entryId", entryIdSet);
        return dataMap;
    }

    /**
     * 生成采购订单
     *
     * @param objs        要下推的单据数据包
     * @param botpNumber 下推方案名称
     */
    public static void toOrder(DynamicObject[] objs, final String botpNumber, IFormView view) {

        // The request carries every bill's source mapping from getBillInfo; the reply is JSON
        // keyed by material row pk, each value holding either an error or the new order's billno,
        // billid and entryid.
        Map<String, Object> param = new HashMap<>(8);
        param.put("code", "200");
        param.put("billtype", "sou_bidbill");
        param.put("action", "souBidToOrder");
        param.put("botpnumber", botpNumber);
        param.put("data", getBillInfo(objs));

        // A null or empty reply is reported as a failure and nothing is saved.
        String msg = ApiUtil.souBidBillToOrder(param);
        StringBuilder msgSB = new StringBuilder();
        StringBuilder successMsg = new StringBuilder();
        Set<Object> poBillNos = new HashSet<>();

        if (msg != null && !msg.isEmpty()) {
            Map<String, Object> returnDataMap = (Map<String, Object>) JacksonJsonUtil.fromJson(msg, Map.class);

            Map<String, Object> detailMap;
            String billno;
            DynamicObjectCollection cols;
            DynamicObject col;

            for (DynamicObject obj : objs) {
                billno = obj.getString("billno");
                successMsg.append(MessageFormat.format(ResManager.loadKDString("竞价单号（编号：{0}）生成的采购订单单据编号：",
                        "SouBidBillUtil_0", "scm-sou-common"), billno));
                cols = obj.getDynamicObjectCollection("materialentry");
                for (int i = 0; i < cols.size(); i++) {
                    col = cols.get(i);
                    // A row whose reply is missing or not a map is reported as a format error, so
                    // each material row must appear in the reply for the push to count as
                    // successful.
                    Object detail = returnDataMap.get(col.getPkValue().toString());
                    if (detail instanceof Map) {
                        detailMap = (Map<String, Object>) returnDataMap.get(col.getPkValue().toString());
                        Object error = detailMap.get("error");
                        if (error != null && !error.toString().isEmpty()) {
                            msgSB.append(error).append(";\n");
                        } else {
                            Object poBillNo = detailMap.get("billno");
                            // Order ids are written onto the material rows in memory before it is
                            // known whether every row succeeded.
                            col.set("pobillno", poBillNo);
                            col.set("pobillid", detailMap.get("billid"));
                            col.set("poentryid", detailMap.get("entryid"));
                            // poBillNos spans all bills, so an order number shared by several rows
                            // or bills is listed only once in the success text.
                            if (poBillNos.add(poBillNo)) {
                                successMsg.append(poBillNo);
                            }
                        }
                    } else {
                        msgSB.append(MessageFormat.format(ResManager.loadKDString("返回数据格式不对：{0}", "SouBidBillUtil_1", "scm-sou-common"), detail)).append(";\n");
                    }
                }
                // Each bill's success text ends with a separator even if none of its rows produced
                // an order number.
                successMsg.append(";\n");
            }
        } else {
            msgSB.append(ResManager.loadKDString("未返回数据。", "SouBidBillUtil_2", "scm-sou-common"));
        }
        // Bills are saved only when no row reported an error; if any failed, the order ids set on
        // successful rows are not saved here.
        if (msgSB.length() == 0) {
            view.showMessage(ResManager.loadKDString("生成成功。", "SouBidBillUtil_3", "scm-sou-common"),
                    successMsg.toString(), MessageTypes.Default);
            SaveServiceHelper.save(objs);
        } else {
            view.showMessage(ResManager.loadKDString("单据生成失败。", "SouBidBillUtil_4", "scm-sou-common"),
                    msgSB.toString(), MessageTypes.Default);
        }
        // The view is refreshed in both cases.
        view.updateView();
    }

    /**
     * 获取源单据信息
     *
     * @param objs
     * @return
     */
    public static List<Map<String, Object>> getBillInfo(DynamicObject[] objs) {
        // One map per bill: its source entries from getInfo plus the bill's pk as a string and its
        // billno, which must be non-null.
        List<Map<String, Object>> billList = new ArrayList<>(objs.length);
        Map<String, Object> detailMap;
        for (DynamicObject obj : objs) {
            detailMap = getInfo(obj);
            detailMap.put("billid", String.valueOf(obj.getPkValue()));
            detailMap.put("billno", obj.get("billno").toString());
            billList.add(detailMap);
        }
        return billList;
    }

    /**
     * 获取单据的每个分录是从哪个源单哪条分录来的信息
     *
     * @param bill
     * @return
     */
    public static Map<String, Object> getInfo(DynamicObject bill) {
        Map<String, Object> detailMap = new HashMap<>();

        List<Map<String, Object>> entryList = new ArrayList<>();
        Map<String, Object> entryDetailMap;
        DynamicObjectCollection entryCol = bill.getDynamicObjectCollection("materialentry");
        // Every entry is reported with source bill type pur_apply; rows lacking a source bill id
        // or entry id are left out of the list.
        String srcbilltype = "pur_apply";
        for (DynamicObject entry : entryCol) {
            entryDetailMap = new HashMap<>(8);

            // 获取源单单据ID和分录ID，通过分录查找到源单
            Object srcBillIdValue = entry.get("srcbillid");
            Object srcEntryIdValue = entry.get("srcentryid");
            if (srcEntryIdValue == null || srcEntryIdValue.toString().trim().isEmpty()
                    || srcBillIdValue == null || srcBillIdValue.toString().trim().isEmpty()) {
                continue;
            } else {
                String srcBillId = srcBillIdValue.toString();
                String srcBillEntryId = srcEntryIdValue.toString();
                entryDetailMap.put("entryid", entry.getPkValue().toString());
                entryDetailMap.put("srcbilltype", srcbilltype);
                entryDetailMap.put("srcbillid", srcBillId);
                entryDetailMap.put("srcentryid", srcBillEntryId);
                entryDetailMap.put("taxprice", CommonUtil.getBigDecimalPro(entry.get("taxprice")));
                entryDetailMap.put("taxamount", CommonUtil.getBigDecimalPro(entry.get("taxamount")));
                entryList.add(entryDetailMap);
            }
        }
        detailMap.put("entry", entryList);
        return detailMap;
    }

    /***************************************************************
     * @param view : 弹窗对应界面
     * @param bidBill ： 项目
     * @param callBack ： 回调
     */
    public static void bidAlertDate(IFormView view, DynamicObject bidBill, CloseCallBack callBack) {
        String bidstatus = bidBill.getString("bidstatus");
        Date enrollDate = bidBill.getDate("enrolldate");
        Date openDate = bidBill.getDate("opendate");
        Date resultDate = bidBill.getDate("resultdate");
        Date deliDate1 = bidBill.getDate("delidate1");
        // Date changes are offered only for the six statuses below; any other status gets a tip
        // and no form is opened.
        Set<String> bidStatusSet = new HashSet<>();
        bidStatusSet.add(BidStatusEnum.ENROLMENT.getVal());
        bidStatusSet.add(BidStatusEnum.DEADLINE.getVal());
        bidStatusSet.add(BidStatusEnum.BEENEXAMINED.getVal());
        bidStatusSet.add(BidStatusEnum.BIDDING.getVal());
        bidStatusSet.add(BidStatusEnum.EVALUATING.getVal());
        bidStatusSet.add(BidStatusEnum.CONFIRMED.getVal());
        if (!bidStatusSet.contains(bidstatus)) {
            view.showTipNotification(ResManager.loadKDString("项目当前状态不符合变更时间的状态条件。", "SouBidBillUtil_11", "scm-sou-common"));
            return;
        }
        // The current status, four dates and skipregistration are handed to the sou_bidalertdate
        // form as custom parameters; the modal form reports back through callBack when it closes.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("billid", bidBill.getPkValue());
        paramMap.put("bidstatus", bidstatus);
        paramMap.put("opendate", openDate);
        paramMap.put("enrolldate", enrollDate);
        paramMap.put("resultdate", resultDate);
        paramMap.put("delidate1", deliDate1);
        paramMap.put("skipregistration", bidBill.getBoolean("skipregistration"));
        FormShowParameter fsp = new FormShowParameter();
        fsp.setCloseCallBack(callBack);
        fsp.setCustomParams(paramMap);
        fsp.setFormId("sou_bidalertdate");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(fsp);
    }

    /**
     * 自动更新竞价项目状态（报名时间已过的报名中项目：无人报名则结束，否则报名截止）
     */
    public static void updateBidStatus() {
        // Finds bills still in enrollment whose enrolldate is at or before the current server
        // time, loading only bidstatus and enrollnum.
        QFilter bidStatus = new QFilter("bidstatus", "=", BidStatusEnum.ENROLMENT.getVal());
        QFilter openDateStatus = new QFilter("enrolldate", "<=", TimeServiceHelper.now());
        DynamicObject[] bidBills = BusinessDataServiceHelper.load("sou_bidbill", "bidstatus,enrollnum", new QFilter[]{bidStatus, openDateStatus});
        for (DynamicObject bidBill : bidBills) {
            // No enrolments ends the bill; any enrolment moves it to deadline.
            if (bidBill.getInt("enrollnum") == 0) {
                bidBill.set("bidstatus", BidStatusEnum.END.getVal());
            } else {
                bidBill.set("bidstatus", BidStatusEnum.DEADLINE.getVal());
            }
        }
        // All changed bills are saved in one call.
        SaveServiceHelper.save(bidBills);
    }

    /**
     * 将未报价的供应商状态更新为未竞价
     *
     * @param bidBill
     */
    public static void updateSupEntryNotBiddingStatus(DynamicObject bidBill) {
        // Only supplier statuses are changed, in memory; the bill is not saved here.
        DynamicObjectCollection quoEntryCol = bidBill.getDynamicObjectCollection("quoentry");
        DynamicObjectCollection supQuoEntryCol = bidBill.getDynamicObjectCollection("supquoentry");
        BigDecimal cashDeposit = bidBill.getBigDecimal("cashdeposit");//保证金
        Set<String> quoSet = new HashSet<>();//已报价的供应商
        for (DynamicObject quoEntry : quoEntryCol) {
            quoSet.add(quoEntry.getString("quotesupplier.id"));
        }
        for (DynamicObject supQuoEntry : supQuoEntryCol) {
            String supentrystatus = supQuoEntry.getString("supentrystatus");
            String supplierId = supQuoEntry.getString("entrysupplier.id");
            // By operator precedence the test reads: not quoted, and either (deposit is zero and
            // status is examined or deposit-received) or status is deposit-received. So
            // deposit-received suppliers without a quote always become not-bidding, while examined
            // ones do so only when the deposit is zero; other statuses are untouched.
            boolean isNotBidding =
                    //未报价，且（无保证金时已资审或已收保证金，或者已收保证金）的供应商
                    !quoSet.contains(supplierId) && (BigDecimal.ZERO.compareTo(cashDeposit) == 0
                            && (SupBidStatusEnum.BEENEXAMINED.getVal().equals(supentrystatus)
                            || SupBidStatusEnum.RECEIPTDEPOSIT.getVal().equals(supentrystatus))
                            || SupBidStatusEnum.RECEIPTDEPOSIT.getVal().equals(supentrystatus));
            if (isNotBidding) {
                supQuoEntry.set("supentrystatus", SupBidStatusEnum.NOTBIDDING.getVal());
            }
        }
    }

    /****************************************************************************************
     * 打开竞价大厅
     * @param sourceBillKey : 单据标识
     * @param view ： 界面
     * @param bidBill : 竞价单
     * @param cb : 回调
     */
    public static void openBidHall(String sourceBillKey, IFormView view, DynamicObject bidBill, CloseCallBack cb) {
        // A null bill does nothing. Checks run in order: view permission, auto-confirm state, then
        // enrollment and examination states; the first that fails shows its message and stops.
        if (null == bidBill) {
            return;
        }

        String bidStatus = bidBill.getString("bidstatus");
        boolean autoConfirm = bidBill.getBoolean("autoconfirm");
        StringBuilder sb = new StringBuilder();
        //校验竞价大厅查看权限
        if (!SouPermUtil.hasSouBillViewRightForOrg((Long) bidBill.getPkValue(), sourceBillKey, "sou_bidhall")) {
            view.showErrorNotification(ResManager.loadKDString("您没有[竞价大厅(发起方)]的[查询]操作的功能权限。",
                    "SouBidBillUtil_10", "scm-sou-common"));
            return;
        }
        //自动定标的项目在定标前或暂停时不能查看竞价大厅
        if (autoConfirm && (BidStatusEnum.CONFIRMED.compareTo(BidStatusEnum.fromVal(bidStatus)) > 0
                || BidStatusEnum.PAUSED.getVal().equals(bidStatus))) {
            // The enum comparison above uses declaration order, so it blocks every status declared
            // before CONFIRMED, plus PAUSED.
            sb.append(ResManager.loadKDString("自动定标的项目在定标前不能查看竞价大厅。",
                    "SouBidBillUtil_5", "scm-sou-common"));
            view.showMessage(ResManager.loadKDString("自动定标的项目在定标前不能查看竞价大厅。",
                    "SouBidBillUtil_5", "scm-sou-common"), sb.toString(), MessageTypes.Default);
            return;
        }

        if (bidStatus.equals(BidStatusEnum.ENROLMENT.getVal()) || bidStatus.equals(BidStatusEnum.DEADLINE.getVal())) {
            sb.append(ResManager.loadKDString("请先进行资质审核、收保证金，以及竞价启动后方能进入竞价大厅。",
                    "SouBidBillUtil_6", "scm-sou-common"));
            view.showMessage(ResManager.loadKDString("项目状态为报名中或报名截止，无法进入竞价大厅。",
                    "SouBidBillUtil_7", "scm-sou-common"), sb.toString(), MessageTypes.Default);
            return;
        } else if (bidStatus.equals(BidStatusEnum.BEENEXAMINED.getVal())) {
            sb.append(ResManager.loadKDString("请先收取保证金或者竞价启动后方能进入竞价大厅。",
                    "SouBidBillUtil_8", "scm-sou-common"));
            view.showMessage(ResManager.loadKDString("项目状态为已资审，无法进入竞价大厅。",
                    "SouBidBillUtil_9", "scm-sou-common"), sb.toString(), MessageTypes.Default);
            return;
        }

        // Only the bill pk is passed; quotemode "1" opens the whole-bill hall and any other value,
        // including null, the per-entry hall, both in a new main tab.
        Map<String, Object> paramMap = new HashMap<>(1);
        paramMap.put("bidBillId", bidBill.getPkValue());
        String quotemode = bidBill.getString("quotemode");
        if ("1".equals(quotemode)) {
            view.showForm(BillFormUtil.assembleShowDynamicFormParam("sou_bidhall", paramMap, cb, ShowType.MainNewTabPage));
        } else {
            view.showForm(BillFormUtil.assembleShowDynamicFormParam("sou_bidhallbyentry", paramMap, cb, ShowType.MainNewTabPage));
        }
    }

    /**
     * 以下信息在报价后需要改变 供应商数量，供应商报价，目前及其以前的供应商报价金额
     *
     * @param bidBill
     */
    public static void updateSupplierInfo(DynamicObject bidBill) {
        // Runs after each quote. Per-row quoting with totalquote false takes the row-level path
        // without confirming; everything else, including a null totalquote, reranks whole-bill
        // amounts without picking a winner.
        if ("2".equals(bidBill.getString("quotemode")) && Boolean.FALSE.equals(bidBill.get("totalquote"))) {
            confirmBidEntryQuote(bidBill, false);
        } else {
            List<Map<String, BigDecimal>> maps = extractSupQuoAmountMaps(bidBill);
            String taxType = bidBill.getString("taxtype");
            Map<String, BigDecimal> supQuoAmtMap = maps.get(0);
            Map<String, BigDecimal> supQuoAmtExTaxMap = maps.get(1);
            List<Entry<String, BigDecimal>> supQuoAmtList;//排序之后的供应商和报价数据集合
            //供应商排名
            String quotationtrend = bidBill.getString("quotationtrend");
            // isDesc is true only for trend "3"; ex-tax amounts are ranked only when taxtype and
            // quotemode are both "2".
            boolean isDesc = false;
            if (quotationtrend != null) {
                isDesc = "3".equals(quotationtrend);
            }
            if ("2".equals(taxType) && "2".equals(bidBill.getString("quotemode"))) {
                supQuoAmtList = rankSupQuoAmt(supQuoAmtExTaxMap, isDesc);
            } else {
                supQuoAmtList = rankSupQuoAmt(supQuoAmtMap, isDesc);
            }
            if (supQuoAmtList.size() > 0) {
                rankSup(bidBill, supQuoAmtList, supQuoAmtExTaxMap);
            }
            // bidnum is refreshed even when there are no quotes, giving 0.
            bidBill.set("bidnum", countQuoSup(bidBill));
        }
    }
}
