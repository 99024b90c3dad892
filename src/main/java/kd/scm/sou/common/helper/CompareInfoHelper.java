/*
 * Writes comparison-bill results back to inquiry bills and supplier quote bills.
 * wrapCompareInquiryRelationByCondition pairs quote entries with inquiry entries, first through
 * the inquiry entry id stored on each quote entry and then through upstream link tracking for the
 * rest, and builds write-back info keyed by inquiry entry. getCompareInquiryRelation collects
 * quote-to-compare entry pairs and passes them to the "ISouInquiryRelationService" business
 * service. wrapTurnParam checks whether an inquiry bill may take another round and answers with a
 * parameter map. updateQuoteBillInfo copies confirmed values onto quote entries, recomputes each
 * quote bill's bizstatus and saves. The class has no fields, so calls share no state.
 */
package kd.scm.sou.common.helper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BizStatusEnum;
import kd.scm.common.enums.SupInquiryStatusEnum;
import kd.scm.sou.common.entity.CompareWriteBackInquiryEntryInfo;
import kd.scm.sou.common.entity.CompareWriteBackQuoteEntryInfo;
import kd.scm.sou.common.entity.SouEntryValidateInfo;
import kd.scm.sou.common.entity.SouInquiryValidateInfo;

public class CompareInfoHelper {

	/**
	 * 通过报价单明细整理比价单信息
	 * 先按报价明细上记录的询价单明细Id对应，未对应上的明细再通过上下游关系查找对应的询价单明细
	 * 
	 * @param quoteEntryIdsCompareEntryIdsMap key: 报价单明细Id，value：对应的比价单明细
	 * @param predicateStatus ：询比价单上需要填入的值
	 * 
	 * @return key：询比价单的明细Id
	 * 
	 * */
	public static Map<Long, CompareWriteBackInquiryEntryInfo> wrapCompareInquiryRelationByCondition(Set<Long> quoteBillIDs,
			Map<Long, DynamicObject> quoteEntryIdsCompareEntryIdsMap, String predicateStatus) {
		// Keyed by inquiry entry id, so a later result for the same inquiry entry replaces an
		// earlier one.
		Map<Long, CompareWriteBackInquiryEntryInfo> resultMap = new HashMap<>();
		Set<Long> entryIds = quoteEntryIdsCompareEntryIdsMap.keySet();
		Set<Long> hitEntryIds = new HashSet<>();

		// Reads the inquiry bill and inquiry entry ids that each requested quote material entry
		// recorded.
		try (DataSet ds = QueryServiceHelper.queryDataSet("wrapCompareInquiryRelation", "sou_quote",
				"materialentry.id,materialentry.inquiryid,materialentry.inquiryentryid",
				new QFilter[] { new QFilter("materialentry.id", "in", entryIds) }, null, -1);) {
			for (Row row : ds) {
				long quoteEntryId = row.getLong("materialentry.id");
				long inquiryId = row.getLong("materialentry.inquiryid");
				long inquiryEntryId = row.getLong("materialentry.inquiryentryid");
				// A zero inquiry entry id means the quote entry recorded none, so it stays missing
				// and is left to link tracking below.
				if (inquiryEntryId != 0) {
					hitEntryIds.add(quoteEntryId);
					// If the quote entry has no compare entry in the map, nothing is stored, but
					// the entry still counts as hit and is not link-tracked.
					buildAndPutEntryInfo(resultMap, quoteEntryIdsCompareEntryIdsMap.get(quoteEntryId), predicateStatus,
							inquiryEntryId, inquiryId);
				}
			}
		}
		// Missing entries are the map keys minus the hits, e.g. keys {1,2,3} with nonzero inquiry
		// entry ids on 1 and 3 leave {2}.
		Set<Long> missingEntryIds = new HashSet<>(entryIds);
		missingEntryIds.removeAll(hitEntryIds);
		// Link tracking needs the quote bill ids, so with null or empty quoteBillIDs the missing
		// entries get no result.
		if (!missingEntryIds.isEmpty() && quoteBillIDs != null && !quoteBillIDs.isEmpty()) {
			OperateOption option = OperateOption.create();
			option.setVariableValue("botp_track_only_dirt_link", "true");
			// Each returned node's row id is one of the missing quote entries; its source nodes
			// are treated as the matching inquiry entries.
			List<BFRowLinkUpNode> linkUpNodes = BFTrackerServiceHelper.loadLinkUpNodes("sou_quote",
					"materialentry", quoteBillIDs.toArray(new Long[0]), missingEntryIds.toArray(new Long[0]), option);
			for (BFRowLinkUpNode linkUpNode : linkUpNodes) {
				DynamicObject compareEntry = quoteEntryIdsCompareEntryIdsMap.get(linkUpNode.getRowId().getEntryId());
				if (compareEntry != null) {
					// A quote entry with several source nodes yields one result per source entry,
					// all carrying the same compare bill number.
					linkUpNode.getSNodes().forEach((key, value) -> {
						buildAndPutEntryInfo(resultMap, compareEntry, predicateStatus, value.getRowId().getEntryId(),
								value.getRowId().getBillId());
					});
				}
			}
		}
		return resultMap;
	}
	
	/**
	 * Builds write-back info from the compare bill number on the compare entry's parent header
	 * plus the given status and ids; it stores nothing when the compare entry is null or its
	 * parent is not a DynamicObject.
	 */
	private static void buildAndPutEntryInfo(Map<Long, CompareWriteBackInquiryEntryInfo> resultMap, DynamicObject compareEntry,
			String predicateStatus, long inquiryEntryId, long inquiryId) {
		if (compareEntry == null) {
			return;
		}
		Object parent = compareEntry.getParent();
		if (parent instanceof DynamicObject) {
			CompareWriteBackInquiryEntryInfo entryInfo = new CompareWriteBackInquiryEntryInfo();
			entryInfo.setCompareNo(((DynamicObject)parent).getString("billno"));
			entryInfo.setEntrybizstatus(predicateStatus);
			entryInfo.setInquiryEntryId(inquiryEntryId);
			entryInfo.setInquiryId(inquiryId);
			resultMap.put(inquiryEntryId, entryInfo);
		}
	}

	/**
	 * Takes compare bill material entry ids, reads each entry's source entry and source bill, and
	 * lets the business service derive the relation; the cast result is whatever that service
	 * returns.
	 */
	public static Map<Long, Long> getCompareInquiryRelation(Set<Long> entryIds) {
		// 报价单明细ID 和比价单明细ID
		Map<Long, Long> quoteEntryIdToCompareEntryIdMap = new HashMap<>();
		Set<Long> srcBillIds = new HashSet<>();

		// The trace id serves as the DataSet name; rows are ordered by id.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
				"sou_compare",
				"inquiryno,materialentry.id entryid,materialentry.srcentryid srcentryid,materialentry.srcbillid srcbillid",
				new QFilter[] { new QFilter("materialentry.id", "in", entryIds) }, "id", -1);) {
			for (Row row : dataSet) {
				// The map is keyed by source (quote) entry id, so two compare entries from the
				// same source entry keep only the later row.
				quoteEntryIdToCompareEntryIdMap.put(row.getLong("srcentryid"), row.getLong("entryid"));
				srcBillIds.add(row.getLong("srcbillid"));
			}
		}
		return (Map<Long, Long>) DispatchServiceHelper.invokeBizService("scm", "sou",
				"ISouInquiryRelationService", "getCompareInquiryRelationByQuoteEntryIds",
				new Object[] { srcBillIds, quoteEntryIdToCompareEntryIdMap });
	}

	/**
	 * Returns "success" plus "message" on failure, and on the validation path also
	 * "inquiryEntryIds" and "billid". The caller's inquiryEntryIds set must be mutable: it is
	 * filled when empty and pruned in place. The bill checks run in order: bill found by number,
	 * status allowed, round not "100".
	 */
	public static Map<String, Object> wrapTurnParam(String billNo, Set<Long> inquiryEntryIds, String operationName) {
		Map<String, Object> paramsMap = new HashMap<String, Object>(1);
		paramsMap.put("success", true);
		DynamicObject inquiryBill = BusinessDataServiceHelper.loadSingle("sou_inquiry",
				"id,turns,bizstatus,billno,materialentry.id,materialentry.materialnametext,materialentry.entrybizstatus", new QFilter[] {
						new QFilter("billno", "=", billNo) });
		if (inquiryBill == null) {
			paramsMap.put("message", ResManager.loadKDString("未找到对应的询价单。", "CompareInfoHelper_0", "scm-sou-common"));
			paramsMap.put("success", false);
			return paramsMap;
		}
		Object bizStatus = inquiryBill.get("bizstatus");
		// Only the OPENEDTHEBID value or "G" passes; any other bill status stops here.
		if (!BizStatusEnum.OPENEDTHEBID.getVal().equals(String.valueOf(bizStatus)) && !"G".equals(String.valueOf(bizStatus))) {
			paramsMap.put("message", MessageFormat
					.format(ResManager.loadKDString("询价单项目状态为已开标才能{0}。", "CompareInfoHelper_1", "scm-sou-common"), operationName));
			paramsMap.put("success", false);
			return paramsMap;
		}
		String turns = inquiryBill.getString("turns");
		// A bill already at round "100" cannot go to another round.
		if (turns != null && turns.equals("100")) {
			paramsMap.put("message", MessageFormat.format(
					ResManager.loadKDString("该询价单的报价轮次是第{0}轮，不允许再进行{1}。", "CompareInfoHelper_2", "scm-sou-common"), "100",
					operationName));
			paramsMap.put("success", false);
			return paramsMap;
		}
		Long billId = inquiryBill.getLong("id");
		String inquiryNo = inquiryBill.getString("billno");

		// An empty input means every entry with status "B" is taken as a candidate.
		if (inquiryEntryIds.isEmpty()) {
			DynamicObjectCollection rows = inquiryBill.getDynamicObjectCollection("materialentry");
			for (DynamicObject row : rows) {
				if ("B".equals(row.getString("entrybizstatus")))
					inquiryEntryIds.add(row.getLong("id"));
			}
		}

		// Still empty when no entry has status "B", which ends in the not-found message below.
		if (!inquiryEntryIds.isEmpty()) {
			// The service validates the entries for the inquiry number;
			// parseSouInquiryValidateInfo then fills the result using the bill's entries and the
			// property names set here.
			SouInquiryValidateInfo souInquiryValidateInfo = (SouInquiryValidateInfo) DispatchServiceHelper.invokeBizService("scm", "sou",
					"ISouToCompareValidateService", "effectiveInquiryEntry", new Object[] { inquiryNo, inquiryEntryIds, "1" });
			souInquiryValidateInfo.setEntryIdPropertyName("id");
			souInquiryValidateInfo.setOperationName(operationName);
			souInquiryValidateInfo.setMaterialNamePropertyName("materialnametext");

			SouInquiryValidateInfoHelper.parseSouInquiryValidateInfo(inquiryBill.getDynamicObjectCollection("materialentry"), inquiryEntryIds,
					souInquiryValidateInfo);

			// Keeps entries whose validation status is "C" or that have no validation info; all
			// others are removed from the caller's set.
			Iterator<Long> iterator = inquiryEntryIds.iterator();

			while (iterator.hasNext()) {
				Long entryId = iterator.next();
				SouEntryValidateInfo souEntryValidateInfo = souInquiryValidateInfo.getSouEntryValidateInfoMap().get(entryId);
				if (souEntryValidateInfo != null && !"C".equals(souEntryValidateInfo.getStatus())) {
					iterator.remove();
				}
			}

			// Fails when validation failed and no entry survived, or when the bill status is "A";
			// the remaining ids and billid are still returned after a failure.
			if ((!souInquiryValidateInfo.getSuccess() && inquiryEntryIds.isEmpty()) || "A".equals(inquiryBill.getString("bizstatus"))) {
				paramsMap.put("message", souInquiryValidateInfo.getMessage());
				paramsMap.put("success", false);
			}

			paramsMap.put("inquiryEntryIds", inquiryEntryIds);
			paramsMap.put("billid", billId);
		} else {
			// The same not-found message covers the case where the bill exists but has no
			// candidate entries.
			paramsMap.put("message", ResManager.loadKDString("未找到对应的询价单。", "CompareInfoHelper_0", "scm-sou-common"));
			paramsMap.put("success", false);
		}
		return paramsMap;
	}

	/**
	 * A null quote entry is left alone. A null info resets the confirmed quantity and prices to 0,
	 * clears the note and tax rate, and sets result "2".
	 */
	public static void setInfoFromCompareWriteBackQuoteEntryInfo(
			CompareWriteBackQuoteEntryInfo compareWriteBackQuoteEntryInfo, DynamicObject quoteEntry) {
		if (quoteEntry != null) {
			if (compareWriteBackQuoteEntryInfo != null) {
				quoteEntry.set("cfmqty", compareWriteBackQuoteEntryInfo.getCfmqty());
				quoteEntry.set("cfmprice", compareWriteBackQuoteEntryInfo.getCfmprice());
				quoteEntry.set("cfmtaxprice", compareWriteBackQuoteEntryInfo.getCfmtaxprice());
				quoteEntry.set("cfmnote", compareWriteBackQuoteEntryInfo.getCfmnote());
				quoteEntry.set("cfmtaxrateid", compareWriteBackQuoteEntryInfo.getCfmtaxrateid());
				quoteEntry.set("cfmtaxrate", compareWriteBackQuoteEntryInfo.getCfmtaxrate());
				quoteEntry.set("result", compareWriteBackQuoteEntryInfo.getResult());
			} else {
				quoteEntry.set("cfmqty", 0);
				quoteEntry.set("cfmprice", 0);
				quoteEntry.set("cfmtaxprice", 0);
				quoteEntry.set("cfmnote", null);
				quoteEntry.set("cfmtaxrateid", null);
				quoteEntry.set("cfmtaxrate", null);
				quoteEntry.set("result", "2");
			}
		}
	}

	/**
	 * 根据比价单信息，更新供应商报价单信息
	 * 
	 * @return 返回级联更新后的状态信息，key：供应商Id+询价单号+轮次，value：报价单状态
	 * 
	 * */
	public static Map<String, String> updateQuoteBillInfo(Set<String> srcEntryIds,
			Map<Long, DynamicObject> quoteEntryIdCompareEntryMap, boolean adopt) {
		// Loads quote bills with billstatus "C" that have an entry whose source entry id is in
		// srcEntryIds.
		QFilter qFilter = new QFilter("materialentry.srcentryid", "in", srcEntryIds);
		qFilter.and("billstatus", "=", "C");
		DynamicObject[] quoteBills = BusinessDataServiceHelper.load("sou_quote",
				"bizstatus,materialentry.srcentryid,materialentry.result,materialentry.cfmqty,materialentry.cfmprice,materialentry.cfmtaxprice,materialentry.cfmnote,materialentry.cfmtaxrateid,materialentry.cfmtaxrate,supplier,inquiryno,turns",
				new QFilter[] { qFilter });

		// Quote entries from all loaded bills are grouped by source entry; hasAdoptMap marks
		// source entries for which at least one quote entry has a compare entry.
		Map<String, List<DynamicObject>> srcQuoteBillMap = new HashMap<>();
		Map<String, Boolean> hasAdoptMap = new HashMap<>();
		for (DynamicObject quoteBill : quoteBills) {
			DynamicObjectCollection entryCols = quoteBill.getDynamicObjectCollection("materialentry");
			for (DynamicObject entryCol : entryCols) {
				String srcentryid = entryCol.getString("srcentryid");
				DynamicObject compareEntry = quoteEntryIdCompareEntryMap
						.get(entryCol.getLong("id"));
				if (compareEntry != null) {
					hasAdoptMap.put(srcentryid, true);
				}
				List<DynamicObject> rows = srcQuoteBillMap.computeIfAbsent(srcentryid, k -> new ArrayList<>());
				rows.add(entryCol);
			}
		}
		srcQuoteBillMap.forEach((key, value) -> {
			for (DynamicObject row : value) {
				long quoteEntryId = row.getLong("id");
				// Every quote entry sharing a marked source entry is rewritten, not only those in
				// the compare map; with adopt, entries outside the map get a null compare row
				// passed to the constructor.
				if (hasAdoptMap.get(key) != null) {
					DynamicObject compareEntryRow = quoteEntryIdCompareEntryMap.get(quoteEntryId);
					CompareWriteBackQuoteEntryInfo compareWriteBackQuoteEntryInfo;
					// Both branches create a non-null info, so the reset branch of
					// setInfoFromCompareWriteBackQuoteEntryInfo is not taken from here.
					if (adopt) {
						compareWriteBackQuoteEntryInfo = new CompareWriteBackQuoteEntryInfo(compareEntryRow);
					} else {
						compareWriteBackQuoteEntryInfo = new CompareWriteBackQuoteEntryInfo();
					}
					setInfoFromCompareWriteBackQuoteEntryInfo(compareWriteBackQuoteEntryInfo, row);
				}
			}
		});
		// Each key joins the supplier pk, inquiry number and round with no separator.
		Map<String, String> adoptMap = new HashMap<>(quoteBills.length);
		for (DynamicObject quoteBill : quoteBills) {
			DynamicObjectCollection entryCols = quoteBill.getDynamicObjectCollection("materialentry");
			// Holds the distinct result values of the bill's entries, null included.
			Set<String> result = new HashSet<>();
			for (DynamicObject entryCol : entryCols) {
				result.add(entryCol.getString("result"));
			}
			// Worked cases: {"1","2"} or {"1",null} gives partial adoption; {"1"} adopted; {"2"}
			// not adopted; {null} opened bid; {"2",null} not adopted through the check below; a
			// bill with no entries keeps its status.
			if (result.size() > 1 && result.contains("1")) {
				quoteBill.set("bizstatus", SupInquiryStatusEnum.PARTICALADOPTION.getVal());
			} else if (result.size() == 1 && result.contains("1")) {
				quoteBill.set("bizstatus", SupInquiryStatusEnum.HAVEADOPTED.getVal());
			} else if (result.size() == 1 && result.contains("2")) {
				quoteBill.set("bizstatus", SupInquiryStatusEnum.NOTADOPTED.getVal());
			} else if (result.size() == 1 && result.contains(null)) {
				quoteBill.set("bizstatus", SupInquiryStatusEnum.OPENEDTHEBID.getVal());
			}
			
			if(result.size() > 1 && !result.contains("1")) {
				quoteBill.set("bizstatus", SupInquiryStatusEnum.NOTADOPTED.getVal());
			}
			// Requires every loaded quote bill to have a supplier.
			DynamicObject supplier = quoteBill.getDynamicObject("supplier");
			String quoteInquiryNo = quoteBill.getString("inquiryno");
			String turns = quoteBill.getString("turns");
			adoptMap.put(supplier.getPkValue().toString() + quoteInquiryNo + turns, quoteBill.getString("bizstatus"));
		}
		// Saves all loaded bills, including ones whose entries were not rewritten.
		SaveServiceHelper.save(quoteBills);
		return adoptMap;
	}
}
