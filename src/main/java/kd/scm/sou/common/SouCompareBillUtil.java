package kd.scm.sou.common;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.BizStatusEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.ApiUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.common.util.cal.MultCurrencyCalImpl;
import kd.scm.sou.common.helper.SouERPOrderSyncHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.scm.sou.extpoint.ISouCompareToEasXKOrder;

import net.sf.json.JSONArray;

@SdkDeprecated
public class SouCompareBillUtil {
	private static final Log log = LogFactory.getLog(SouCompareBillUtil.class);
	public SouCompareBillUtil() {}
	
	/**
	 * The key is "isEasBill" plus the current trace id, so a value set while handling one request
	 * is read back only by code with the same trace id; isEasBill builds the same key.
	 */
	public static void setIsEasBill(Boolean value) {
		IAppCache easBillCache = AppCache.get("SouCompareBillUtil");
		easBillCache.put("isEasBill" + RequestContext.get().getTraceId(), value);
	}
    /**
     * 获取转化规则
     * @param invoiceObjs
     * @param targetBillType
     * @return
     */
    public static String getBotpRule(DynamicObject[] invoiceObjs, String targetBillType) {
    	// Besides collecting ids, getBillIdInfo stores the per-request flag that isEasBill later
    	// reads, even when it finds nothing.
    	Map<String, Object> billInfoMap = getBillIdInfo(invoiceObjs);
        String rules = "";
        // With no usable upstream ids no query is sent and "" is returned rather than null;
        // callers test the result with StringUtils.isEmpty, which covers both.
        if (billInfoMap.size() > 0) {
        	Map<String, Object> param = new HashMap<String, Object>();
        	// The rule keys are added to the very map getBillIdInfo returned, so the "billId" and
        	// "entryId" sets are sent in the same data object.
        	billInfoMap.put("targetBillType", targetBillType);
        	billInfoMap.put("srctype", "request");
        	param.put("data", billInfoMap);
    		param.put("code", "200");
        	rules = ApiUtil.botpQuery(param);
        	// An empty reply and an empty JSON array both become null, so callers see "no rules"
        	// the same way in either case.
        	if (StringUtils.isEmpty(rules) || "[]".equals(rules)) {
        		return null;
        	}
        }
        return rules;
    }

	/**
	 * 获取比价单分录来源报价单上的源单ID与源单分录ID
	 */
	public static Map<String, Object> getBillIdInfo(DynamicObject[] compareObjs) {
		// Collects, across all given comparison bills, the ids found one step upstream of each
		// entry's quote entry. Both sets are HashSets, so ids shared by several entries are sent
		// once.
		Map<String, Object> dataMap = new HashMap<>(8);
		Set<String> entryIdSet = new HashSet<>();
		Set<String> billIdSet = new HashSet<>();
		for (DynamicObject compare : compareObjs) {
			DynamicObjectCollection entryCol = compare.getDynamicObjectCollection("materialentry");
			// One query per comparison bill loads every quote bill its entries point at; each
			// entry is then matched in memory instead of being queried on its own.
			DynamicObject[] srcBillObjects = SouCompareBillUtil.querySrcBillInfo(entryCol, "materialentry");
			for (DynamicObject entry : entryCol) {
				Object srcBillIdValue = entry.get("srcbillid");
				Object srcEntryIdValue = entry.get("srcentryid");
				// srcbillid and srcentryid on the comparison entry name a quote bill and quote
				// entry. The ids kept are the quote entry's own srcbillid and srcentryid. If no
				// matching quote entry is found, both become null and the entry is skipped below.
				DynamicObject srcBillEntry = SouCompareBillUtil.getSrcBillEntry(srcBillObjects, srcBillIdValue, srcEntryIdValue);
				if (srcBillEntry != null) {
					srcBillIdValue = srcBillEntry.get("srcbillid");
					srcEntryIdValue = srcBillEntry.get("srcentryid");
				} else {
					srcBillIdValue = null;
					srcEntryIdValue = null;
				}
				if (srcEntryIdValue == null || srcEntryIdValue.toString().trim().isEmpty() || srcBillIdValue == null || srcBillIdValue.toString().trim().isEmpty()) {
					continue;
				}
				String srcBillId = String.valueOf(srcBillIdValue);
				String srcBillEntryId = String.valueOf(srcEntryIdValue);
				// Without the hasXKScmConfig setting, an upstream bill id that is only a number,
				// signed or with a decimal part (such as "12345" or "-3.5"), is skipped, so only
				// non-numeric ids are collected. With the setting, the quote entry's prbillid must
				// pass the blank check instead.
				if (!ApiConfigUtil.hasXKScmConfig()) {
					boolean isMatch = Pattern.matches("^-?\\d+(\\.\\d+)?$", srcBillId);
					if (StringUtils.isBlank(String.valueOf(srcBillId)) || isMatch) {
						continue;
					}
				} else {
					String prbillid = srcBillEntry.getString("prbillid");
					if (StringUtils.isBlank(String.valueOf(prbillid))) {
						continue;
					}
				}
				entryIdSet.add(srcBillEntryId);
				billIdSet.add(srcBillId);
			}
		}
		// The flag is true exactly when at least one entry id was collected.
		if (entryIdSet.size() > 0) {
			dataMap.put("billId", billIdSet);
			dataMap.put("entryId", entryIdSet);
			setIsEasBill(Boolean.TRUE);
		} else {
			setIsEasBill(Boolean.FALSE);
		}
		return dataMap;
	}

    /**
     * 生成订单与更新比价单信息
     * @param objs
     * @param botpNumber
     * @return
     */
    public static Map<String, Object> toOrder(DynamicObject[] objs, String botpNumber) {
        // Sends a single request holding every bill that has quote sources and handles the reply
        // for all bills together. An empty map is returned when no bill qualifies or when sendData
        // reports "500".
        Map<String, Object> returnMap = new HashMap<String, Object>();
        String msg = null;
        // Bills whose entries point at no loadable quote bill are left out, because getParam
        // returns an empty map for them.
        Map<String, Map<String, Object>> billInfoMap = getBillParam(objs);
        if (billInfoMap.size() > 0) {
            Map<String, Object> param = new HashMap<String, Object>(1);
            Map<String, Object> botpParam = new HashMap<String, Object>(1);
            botpParam.put("botpNumber", botpNumber);
            // "botpNumber" sits beside the bill-id keys in the same map, wrapped in its own
            // one-entry map so it fits the value type.
            billInfoMap.put("botpNumber", botpParam);
            param.put("data", billInfoMap);
            msg = SouCompareBillUtil.sendData(param, "sou_compare");
            // "500" is the marker sendData uses for an empty reply, a "{}" reply or a KDException.
            // Such replies are dropped without a message.
            if (!"500".equals(msg)) {
                returnMap.putAll(SouCompareBillUtil.handResult(objs, msg));
            } 
        }
        return returnMap;
    }
    
	/**
	 * 生成订单与更新比价单信息
	 * 
	 * @param objs
	 * @param botpNumber
	 * @return
	 */
	public static Map<String, Object> toMultOrder(DynamicObject[] objs, String botpNumber) {
		// Each element from getMultBillParam holds one bill id mapped to one currency group, so
		// one request is sent per bill and quote currency. Replies marked "500" are not added to
		// the list, so they count as neither success nor failure.
		List<Map<String, Object>> multiResultMapList = new ArrayList<Map<String, Object>>();
		String msg = null;
		List<Map<String, Map<String, Object>>> billInfoMapList = getMultBillParam(objs);
		if (billInfoMapList != null && billInfoMapList.size() > 0) {
			for (Map<String, Map<String, Object>> billInfoMap : billInfoMapList) {
				if (billInfoMap != null && billInfoMap.size() > 0) {
					Map<String, Object> param = new HashMap<String, Object>(1);
					Map<String, Object> botpParam = new HashMap<String, Object>(1);
					botpParam.put("botpNumber", botpNumber);
					billInfoMap.put("botpNumber", botpParam);
					param.put("data", billInfoMap);
					msg = SouCompareBillUtil.sendData(param, "sou_compare");
					if (!"500".equals(msg)) {
						multiResultMapList.add(SouCompareBillUtil.handMultResult(objs, msg));
					}
				}
			}

		}
        // dealResult saves the bills once and builds the combined result after all requests have
        // been sent.
        return dealResult(multiResultMapList, objs);
	}
	
	/**
	 * Counts each non-null result map as a success when its succed value is the string "true" and
	 * as a failure otherwise, so a result map without succed is counted as failed.
	 */
	public static Map<String, Object> dealResult(List<Map<String, Object>> multiResultMapList, DynamicObject[] objs) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		boolean hasUpdate = false;
		int successNum = 0;
		int failNum = 0;
		StringBuilder message = new StringBuilder();
		StringBuilder errorCheck = new StringBuilder();
		for (Map<String, Object> info : multiResultMapList) {
			if (info == null) {
				continue;
			}
			Object isUpdate = info.get("isUpdate");
			if (isUpdate instanceof Boolean && (Boolean) isUpdate) {
				hasUpdate = true;
			}
			if ("true".equals(info.get("succed"))) {
				message.append(info.get("message"));
				successNum = successNum + 1;
			} else {
				errorCheck.append(info.get("message"));
				failNum = failNum + 1;
			}
		}
		// The bills are saved once, only if some reply wrote order data onto an entry, and only
		// when SouERPOrderSyncHelper.syncOrderByISCAPI() is false.
		if (hasUpdate) {
			if(!SouERPOrderSyncHelper.syncOrderByISCAPI()) {
				SaveServiceHelper.save(objs);
			}
        }
		// A mixed outcome still reports succed "true". The two counts fill %1$s and %2$s in the
		// title: three currency groups with one failure give 2 and 1.
		if (message.length() > 0 && errorCheck.length() > 0) {
			returnMap.put("succed", "true");
			returnMap.put("title",
					String.format(
							ResManager.loadKDString("生成采购订单。（成功订单编号：%1$s；失败订单编号：%2$s）", "SouCompareBillUtil_11",
									"scm-sou-common"),
					successNum, failNum));
			if(!SouERPOrderSyncHelper.syncOrderByISCAPI()) {
				updateInquiryData(objs);
			}
		} else if (message.length() > 0) {
			returnMap.put("succed", "true");
			returnMap.put("title", ResManager.loadKDString("生成采购订单成功。", "SouCompareBillUtil_3", "scm-sou-common"));
			if(!SouERPOrderSyncHelper.syncOrderByISCAPI()) {
				updateInquiryData(objs);
			}
		} else {
			returnMap.put("succed", "false");
			returnMap.put("title", ResManager.loadKDString("生成采购订单失败", "SouCompareBillUtil_4", "scm-sou-common"));
		}
		// Success texts come first in the message, followed by the error texts.
		returnMap.put("message", message.append(errorCheck).toString());
		return returnMap;
	}

    /**
     * 处理数据
     * @param objs
     * @param msg
     * @return
     */
    public static Map<String, Object> handResult(DynamicObject[] objs, String msg) {
        // Single-request counterpart of handMultResult. It saves the bills and updates inquiries
        // itself rather than leaving that to dealResult.
        Map<String, Object> returnMap = new HashMap<String, Object>();
        StringBuffer easNoResult = new StringBuffer();
        StringBuffer errorCheck = new StringBuffer();
       
        // Fills the two buffers and sets pobillno, pobillid and poentryid on matched entries; it
        // returns true when at least one entry was written.
        boolean isUpdate = dealEasMsgInfo(objs, easNoResult, errorCheck, msg);
        
        // When syncOrderByISCAPI is true, no save, success title or inquiry update happens here. A
        // fully successful reply then yields an empty map.
        if (!SouERPOrderSyncHelper.syncOrderByISCAPI()) {
            if (isUpdate){
            	SaveServiceHelper.save(objs);
            }
            if (easNoResult.length() > 0) {
            	returnMap.put("succed", "true");
                returnMap.put("title", ResManager.loadKDString("生成采购订单成功。", "SouCompareBillUtil_3", "scm-sou-common"));
                returnMap.put("message", easNoResult);
                updateInquiryData(objs);
            }
        } 
        // Error keys overwrite any success keys written above, so one error makes the whole result
        // "false" even if some orders were created.
        if (errorCheck.length() > 0) {
            returnMap.put("succed", "false");
            returnMap.put("title", ResManager.loadKDString("生成采购订单失败", "SouCompareBillUtil_4", "scm-sou-common"));
            returnMap.put("message", errorCheck);
        }
        return returnMap;
    }
    
	/**
	 * Does not save or update inquiries. It only passes isUpdate on so that dealResult can save
	 * once after all currency groups are done.
	 */
	public static Map<String, Object> handMultResult(DynamicObject[] objs, String msg) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		StringBuffer easNoResult = new StringBuffer();
		StringBuffer errorCheck = new StringBuffer();

		boolean isUpdate = dealEasMsgInfo(objs, easNoResult, errorCheck, msg);
		if (isUpdate) {
			returnMap.put("isUpdate", isUpdate);
		}
		// Both buffers filled still counts as success, with the error texts appended after the
		// order numbers. If both are empty, only isUpdate, or nothing, is returned.
		if (easNoResult.length() > 0 && errorCheck.length() > 0) {
			returnMap.put("succed", "true");
			returnMap.put("title",
					ResManager.loadKDString("生成采购订单成功。", "SouCompareBillUtil_3", "scm-sou-common"));
			returnMap.put("message", easNoResult.append(errorCheck).toString());
		} else if (easNoResult.length() > 0) {
			returnMap.put("succed", "true");
			returnMap.put("title",
					ResManager.loadKDString("生成采购订单成功。", "SouCompareBillUtil_3", "scm-sou-common"));
			returnMap.put("message", easNoResult);
		} else if (errorCheck.length() > 0) {
			returnMap.put("succed", "false");
			returnMap.put("title",
					ResManager.loadKDString("生成采购订单失败", "SouCompareBillUtil_4", "scm-sou-common"));
			returnMap.put("message", errorCheck);
		}
		return returnMap;
	}


	/**
	 * Parses the reply again for each bill. A "404" code appends the error and returns at once, so
	 * the bills after it add no messages. The reply's top-level keys are split keys or bill ids;
	 * each maps entry ids to detail maps holding error, billnumber, XKBillId and XKBillEntryId.
	 */
	private static boolean dealEasMsgInfo(DynamicObject[] objs, StringBuffer easNoResult, StringBuffer errorCheck, String msg) {
        boolean isUpdate = false;
		for (DynamicObject bill : objs) {
			String billNo = bill.getString("billno");
			if (msg != null && !msg.isEmpty()) {
				Map resultMap = JacksonJsonUtil.fromJson(msg, Map.class);
				if (resultMap != null) {
					String code = (String) resultMap.get("code");
					if ("404".equals(code)) {
						String error = (String) resultMap.get("error");
						errorCheck.append(MessageFormat.format(ResManager.loadKDString("下推失败。{0}", "SouCompareBillUtil_0", "scm-sou-common"), error)).append('\n');
						return isUpdate;
					}
					//处理每一条比价单分录
					DynamicObjectCollection entries = bill.getDynamicObjectCollection("materialentry");
					StringBuilder easNoCheck = new StringBuilder();
					Set<String> poBillNos = new HashSet<>();
					for(DynamicObject entry:entries) {
						// The split key is rebuilt from this bill's head fields plus the entry's
						// quote currency number. LinkedHashMap fixes the order: head fields first,
						// settlecurr last.
						Map<String, Object> paramMap = new LinkedHashMap<String, Object>();
			    		setHeadParam(paramMap, bill);
			    		DynamicObject curr = entry.getDynamicObject("quotecurr");
			    		paramMap.put("settlecurr",curr == null ? "" : curr.getString("number"));
			    		String splitKey = SouCompareBillUtil.toSplitKey(paramMap);
			    		// Each entry looks up its own group, so entries in different currencies of
			    		// one bill can find different reply groups.
			    		Map entryMap = (Map) resultMap.get(splitKey); //按拆分键获取返回结果
			    		// When no group matches the split key, the bill id is tried next. That is
			    		// the key getBillParam uses for single-request payloads.
			    		if(entryMap == null) {
			    			entryMap = (Map) resultMap.get(bill.getString("id"));
			    		}
						if(entryMap != null) {
							//判断子单据是否存在结果集中
							String entryId = entry.getString("id");
							// Entries absent from the reply group are left untouched and add no
							// message.
							Map entryDetailMap = (Map) entryMap.get(entryId);
							//分录存在返回结果时，回写订单信息或记录错误
							if(entryDetailMap != null) {
								Object error = entryDetailMap.get("error");
								// An entry with an error is never written back, and a repeated
								// error text is recorded once.
								if(error == null || error.toString().isEmpty()) {	
									isUpdate = true;
									Object poBillNo = entryDetailMap.get("billnumber");
									Object xkBillEntryId = entryDetailMap.get("XKBillEntryId");
									Object xkBillId = entryDetailMap.get("XKBillId");
									entry.set("pobillno", poBillNo);
									entry.set("pobillid", xkBillId);
									entry.set("poentryid", xkBillEntryId);
									// Each order number is listed once. The trailing '、' is
									// cut off below.
									if (poBillNos.add(poBillNo.toString())) {
										easNoCheck.append(poBillNo).append('、');
									}
								} else if (!errorCheck.toString().contains(error.toString())) {
									errorCheck.append(MessageFormat.format(ResManager.loadKDString("下推失败。{0}", "SouCompareBillUtil_0", "scm-sou-common"), error)).append('\n');
								}	
							}
						}
					}
					// For example, entries that yield PO-1, PO-1 and PO-2 under bill B1 produce
					// one line for B1 listing "PO-1、PO-2", with the last separator trimmed off.
					if (easNoCheck.length() > 0) {
						easNoResult.append(MessageFormat.format(
								ResManager.loadKDString("比价单（编号：{0}），生成采购订单（编号：{1}）", "SouCompareBillUtil_1", "scm-sou-common"),
								billNo, easNoCheck.substring(0, easNoCheck.length() - 1))).append('\n');
					}
				} else {
					// A reply that parses to null adds the same empty-data text once for each
					// bill.
					errorCheck.append(ResManager.loadKDString("下推失败，返回数据为空。", "SouCompareBillUtil_2", "scm-sou-common"));
				}
			} else {
				// A null or empty reply adds this text once for each bill and writes nothing back.
				errorCheck.append(ResManager.loadKDString("下推失败，返回数据为空。", "SouCompareBillUtil_2", "scm-sou-common"));
			}
		}

        return isUpdate;
    }
	
	/**
	 * Joins the entries in the map's iteration order. For example, {purorg=O1, settlecurr=CNY}
	 * gives "purorg|O1|settlecurr|CNY|", and a null value is written as "null".
	 */
	public static String toSplitKey(Map<String, Object> paramMap) {
		//把key和value依次拼接成“key|value|”形式的字符串
		Set<Map.Entry<String, Object>> entries = paramMap.entrySet();
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String,Object> entry : entries) {
			sb.append(entry.getKey()).append("|").append(entry.getValue()).append("|");
		}
		
		return sb.toString();
	}

    /**
     * 发送数据并获取结果
     * @param param
     * @return
     */
    public static String sendData(Map<String, Object> param, String entityType) {
        // Adds billtype, action and code to the caller's own map before sending. Only the
        // "sou_compare" type calls the API; any other type returns null.
        String msg = null;
        if (param.isEmpty()) {
            return null;
        }
        param.put("billtype", entityType);
        param.put("action", "toOrder");
		param.put("code", "200");
        if (entityType.equals("sou_compare")) {
			try {
				msg = ApiUtil.souCompareToOrder(param);
                // An empty or "{}" reply is turned into the "500" marker, which callers treat as
                // having no result.
                if (msg.isEmpty() || msg.equals("{}")) {
                    msg = "500";
                }
			} catch (KDException e){
				msg = "500";
				log.error("下推失败", e);
			}
        }
        return msg;
    }

    /**
     * Keys each payload by the bill's primary key as a string, which is the bill-id fallback that
     * dealEasMsgInfo later tries.
     */
    private static Map<String, Map<String, Object>> getBillParam(DynamicObject[] objs) {
        Map<String, Map<String, Object>> billMap = new HashMap<String, Map<String, Object>>();
        for (DynamicObject obj : objs) {
            Map<String, Object> detailMap = getParam(obj);
            if (detailMap.size() == 0) {
                continue;
            }
			String billIdStr = String.valueOf(obj.getPkValue());
            billMap.put(billIdStr, detailMap);
        }
        return billMap;
    }
    
	/**
	 * Wraps each currency group in its own one-key map. A bill with two quote currencies gives two
	 * list elements, both keyed by the same bill id.
	 */
	private static List<Map<String, Map<String, Object>>> getMultBillParam(DynamicObject[] objs) {
		List<Map<String, Map<String, Object>>> billMap = new ArrayList<Map<String, Map<String, Object>>>();
		List<Map<String, Object>> detailMapList = null;
		Map<String, Map<String, Object>> detailMap = null;
		for (DynamicObject obj : objs) {
			detailMapList = getMultParam(obj);
			if (detailMapList.isEmpty()) {
				continue;
			}
			String billIdStr = String.valueOf(obj.getPkValue());
			for (Map<String, Object> objectMap : detailMapList) {
				if (objectMap == null) {
					continue;
				}
				detailMap = new HashMap<String, Map<String, Object>>();
				detailMap.put(billIdStr, objectMap);
				billMap.add(detailMap);
			}
		}
		return billMap;
	}
    /**
     * Puts all entries of the bill under one "entry" map keyed by entry id, with head fields
     * beside it.
     */
    private static Map<String, Object> getParam(DynamicObject bill) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
		DynamicObjectCollection entryCols = bill.getDynamicObjectCollection("materialentry");
        DynamicObject[] srcBillObjs = SouCompareBillUtil.querySrcBillInfo(entryCols, "materialentry");
		// No quote bill was loaded, so the empty map tells getBillParam to skip this bill.
		if (srcBillObjs.length == 0) {
			return paramMap;
		}
		SouCompareBillUtil.setHeadParam(paramMap, bill);
		Map<String, Object> billMap = SouCompareBillUtil.wrapEntry(entryCols, srcBillObjs, bill);

        paramMap.put("entry", billMap);
        return paramMap;
    }
    
	private static List<Map<String, Object>> getMultParam(DynamicObject bill) {
		List<Map<String, Object>> paramMapList = new ArrayList<Map<String, Object>>();
		DynamicObjectCollection entryCols = bill.getDynamicObjectCollection("materialentry");
		DynamicObject[] srcBillObjs = SouCompareBillUtil.querySrcBillInfo(entryCols, "materialentry");
		if (srcBillObjs.length == 0) {
			return paramMapList;
		}

		// Groups entries by quote currency id. Entries with id 0, meaning no currency, are left
		// out of every payload.
		Map<Long, List<DynamicObject>> currEntryMap = new HashMap<Long, List<DynamicObject>>();
		List<DynamicObject> list = null;
		Long quotecurrId = null;
		for (DynamicObject entry : entryCols) {
			quotecurrId = entry.getLong("quotecurr_id");
			if (quotecurrId == 0) {
				continue;
			}
			list = currEntryMap.get(entry.getLong("quotecurr_id"));
			if (list != null) {
				list.add(entry);
			} else {
				list = new ArrayList<DynamicObject>();
				list.add(entry);
				currEntryMap.put(entry.getLong("quotecurr_id"), list);
			}
		}
		if (!currEntryMap.isEmpty()) {
			Set<Map.Entry<Long, List<DynamicObject>>> entries = currEntryMap.entrySet();
			Iterator<Map.Entry<Long, List<DynamicObject>>> iterator = entries.iterator();
			Map<String, Object> paramMap = null;
			while (iterator.hasNext()) {
				paramMap = new HashMap<String, Object>();
				Map.Entry<Long, List<DynamicObject>> next = iterator.next();
				// Groups come from a HashMap, so the order in which currency requests are sent is
				// not fixed.
				if (next.getValue() != null && !next.getValue().isEmpty()) {
					// Every entry in a group shares the same currency id, so the first entry's
					// currency number stands for the whole group.
					DynamicObject head = next.getValue().get(0);
					DynamicObject curr = head.getDynamicObject("quotecurr");
					paramMap.put("settlecurr",curr == null ? "" : curr.getString("number"));
					SouCompareBillUtil.setHeadParam(paramMap, bill);
					Map<String, Object> billMap = SouCompareBillUtil.wrapEntry(next.getValue(), srcBillObjs, bill);
					paramMap.put("entry", billMap);
					paramMapList.add(paramMap);
				}
			}
		}
		return paramMapList;
	}
    
    /**
     * Creates one plugin proxy and shares it across all entries. Per-entry maps are merged by
     * entry id, so every entry keeps its own key.
     */
    public static Map<String, Object> wrapEntry(List<DynamicObject> entryCols, DynamicObject[] srcBillObjs, DynamicObject bill) {
        Map<String, Object> billMap = new HashMap<String, Object>(entryCols.size());
        PluginProxy<ISouCompareToEasXKOrder> pluginProxy = getWrapInfoExtPlugin();
        for (DynamicObject entryCol : entryCols) {
            billMap.putAll(SouCompareBillUtil.wrapEntrySingle(entryCol, bill, pluginProxy));
        }
        return billMap;
    }
    
	public static Map<String, Object> wrapEntrySingle(DynamicObject entryCol, DynamicObject bill,
			PluginProxy<ISouCompareToEasXKOrder> pluginProxy) {
        // The returned map holds at most one key, this entry's id, which lets wrapEntry merge
        // results with putAll.
        String entryIdStr = String.valueOf(entryCol.getPkValue());
        Map<String, Object> entryMap = new HashMap<String, Object>(28);
        Map<String, Object> billMap = new HashMap<String, Object>(1);
		DynamicObject supplier = entryCol.getDynamicObject("supplier");
		entryMap.put("supplier", supplier == null ? "" : supplier.getString("number"));
		BigDecimal qty = entryCol.getBigDecimal("qty");
		BigDecimal sumorderqty = entryCol.getBigDecimal("sumorderqty");
		// confirmqty is the quantity still open. With qty 10 and sumorderqty 4 it is 6; when
		// nothing is left, or either value is null, the key is absent.
		if (qty != null && sumorderqty != null && qty.compareTo(sumorderqty) > 0) {
			entryMap.put("confirmqty", qty.subtract(sumorderqty));
		}
		entryMap.put("price", SouCommonUtil.dealMatchK3CloudZeroValue(entryCol.get("price")));
		entryMap.put("confirmtaxprice", SouCommonUtil.dealMatchK3CloudZeroValue(entryCol.get("taxprice")));
		entryMap.put("taxrate", SouCommonUtil.dealMatchK3CloudZeroValue(entryCol.get("taxrate")));
		String srcBillEntryId = entryCol.getString("prentryid");
		// Without prentryid the entry adds nothing to the payload, even though its supplier and
		// price fields were already computed.
		if (null == srcBillEntryId) {
			return billMap;
		}
		entryMap.put("srcbillid", entryCol.getString("prbillid"));
        entryMap.put("srcbillentryid", srcBillEntryId);
        DynamicObject material = entryCol.getDynamicObject("material");
        entryMap.put("material", material == null ? "" : material.getString("number"));
        entryMap.put("materialdesc", entryCol.get("materialdesc"));
        DynamicObject unit = entryCol.getDynamicObject("unit");
        entryMap.put("unit", unit == null ? "" : unit.getString("number"));
        entryMap.put("dctrate", SouCommonUtil.dealMatchK3CloudZeroValue(entryCol.get("dctrate")));
        entryMap.put("dctamount", SouCommonUtil.dealMatchK3CloudZeroValue(entryCol.get("dctamount")));
        entryMap.put("amount", SouCommonUtil.dealMatchK3CloudZeroValue(entryCol.get("amount")));
		entryMap.put("tax", SouCommonUtil.dealMatchK3CloudZeroValue(entryCol.get("tax")));
        entryMap.put("taxamount", SouCommonUtil.dealMatchK3CloudZeroValue(entryCol.get("taxamount")));
        entryMap.put("seq", entryCol.get("seq"));
        // The bill's delidate and deliaddress go under entry-style keys, while the entry's own
        // entrydelidat is formatted as yyyy-MM-dd under "delidate".
        entryMap.put("entrydelidat", bill.get("delidate"));
        entryMap.put("entrydeliaddr", bill.get("deliaddress"));
        entryMap.put("delidate", DateUtil.date2str(entryCol.getDate("entrydelidat"), "yyyy-MM-dd"));
		DynamicObject entryrcvorg = entryCol.getDynamicObject("entryrcvorg");
		entryMap.put("entryrcvorg", entryrcvorg == null ? "" : entryrcvorg.getString("number"));
		String billNo = bill.getString("billno");
		entryMap.put("upstreambillno", billNo);
		// Extension plugins run last, so they can change or overwrite any value set above before
		// the map is stored.
		pluginProxy.callReplaceIfPresent(plugin -> {
			plugin.dealEntry(entryCol, bill, entryMap);
			return null;
		});
		billMap.put(entryIdStr, entryMap);
		return billMap;
    }
    
	/**
	 * The default is an empty anonymous implementation of the interface. The proxy is bound to the
	 * "SCM_SOU_COMPARE_TOORDER" extension point.
	 */
	public static PluginProxy<ISouCompareToEasXKOrder> getWrapInfoExtPlugin() {
		ISouCompareToEasXKOrder plugin = new ISouCompareToEasXKOrder() {
		};
		PluginProxy<ISouCompareToEasXKOrder> pluginProxy = PluginProxy.create(plugin, ISouCompareToEasXKOrder.class,
				"SCM_SOU_COMPARE_TOORDER", null);
		return pluginProxy;
	}

	public static void setHeadParam(Map<String, Object> headMap, DynamicObject bill) {
		// Reference fields that are not set are sent as "" rather than null; taxtype is copied as
		// the raw string.
		PluginProxy<ISouCompareToEasXKOrder> pluginProxy = getWrapInfoExtPlugin();
		DynamicObject org = bill.getDynamicObject("org");
		headMap.put("purorg", org == null ? "" : org.getString("number"));
		DynamicObject payCond = bill.getDynamicObject("paycond");
		headMap.put("paycond", payCond == null ? "" : payCond.getString("number"));
		DynamicObject person = bill.getDynamicObject("person");
		headMap.put("purperson", person == null ? "" : person.getString("number"));
		if (null != person) {
			DynamicObject group = person.getDynamicObject("group");
			headMap.put("group", group == null ? "" : group.getString("number"));
		} else {
			headMap.put("group", "");
		}
		// 从比价单据中获取对应的操作员与采购组
		setOperatorAndGroupInfo(headMap, bill, true);
		// setOperatorAndGroupInfo, called just above, may already have replaced purperson and
		// group taken from person.
		String taxType = bill.getString("taxtype");
		headMap.put("taxtype", taxType);
		DynamicObject settleType = bill.getDynamicObject("settletype");
		headMap.put("settletype", settleType == null ? "" : settleType.getString("number"));
		// Plugins run after all standard head fields are set, so they can overwrite them.
		pluginProxy.callReplaceIfPresent(plugin -> {
			plugin.dealHead(headMap, bill);
			return null;
		});	
	}

	public static void setOperatorAndGroupInfo(Map<String, Object> headMap, DynamicObject bill, boolean hasGroup) {
		if (headMap == null || bill == null) {
			return;
		}
		DataEntityPropertyCollection properties = bill.getDynamicObjectType().getProperties();
		// Only bill types that declare an operator property are affected. If the operator is
		// empty, the person-based values stay.
		if (properties.containsKey("operator")) {
			DynamicObject operator = bill.getDynamicObject("operator");
			// With hasGroup set, a null operator group number is sent as "" so the group key is
			// never null.
			if (operator != null) {
				headMap.put("purperson", operator.getString("operatornumber"));
				if (hasGroup) {
					String group = operator.getString("opergrpnumber");
					if (group != null) {
						headMap.put("group", group);
					} else {
						headMap.put("group", "");
					}
				}

			}
		}
	}
    
	public static DynamicObject[] querySrcBillInfo(DynamicObjectCollection entryCol, String entryEntity) {
		// Loads only these fields from sou_quote, for the quote bills whose ids are in the set
		// built by getIdList.
		String selectFields = "id,billno,materialentry.id,materialentry.srcbillid,materialentry.prbillid,materialentry.srcentryid,materialentry.entrydelidate,supplier";
		Map<String, Map<String, Object>> paramMap = new HashMap<>();
		Map<String, Object> idMap = new HashMap<>();
		idMap.put("in", SouCompareBillUtil.getIdList(entryCol, entryEntity));
		paramMap.put("id", idMap);
		return ORMUtil.load("sou_quote", selectFields, paramMap);
	}
    
    private static Set<Object> getIdList(DynamicObjectCollection entryCol, String entryEntity) {
        Set<Object> idList = new HashSet<>();
        for (DynamicObject entry : entryCol) {
            Object srcBillIdValue = entry.get("srcbillid");
            Object srcEntryIdValue = entry.get("srcentryid");
            // Entries with a missing or blank source bill id or source entry id add no id.
            if (srcEntryIdValue == null || srcEntryIdValue.toString().trim().isEmpty() || srcBillIdValue == null || srcBillIdValue.toString().trim().isEmpty()) {
                continue;
            }
			// The source bill id must be numeric text; Long.valueOf throws NumberFormatException
			// for anything else.
			Long srcBillId = Long.valueOf(srcBillIdValue.toString());
            idList.add(srcBillId);
        }
        return idList;
    }

	private static DynamicObject getSrcBillEntry(DynamicObject[] srcBillObjs, Object srcBillId, Object srcBillEntryId) {
		for (DynamicObject srcBill : srcBillObjs) {
			String billId = String.valueOf(srcBill.getPkValue());
			// Compares against the string form of each primary key, so a match needs a bill id and
			// entry id equal to those strings. The first matching entry is returned, and null if
			// none matches.
			if (srcBillId.equals(billId)) {
				DynamicObjectCollection entryCols = srcBill.getDynamicObjectCollection("materialentry");
				for (DynamicObject entryCol : entryCols) {
					String billEntryId = String.valueOf(entryCol.getPkValue());
					if (srcBillEntryId.equals(billEntryId)) {
						return entryCol;
					}
				}
			}
		}
		return null;
	}
    
    /**
	 * 按比价单上的询价单编号，将对应询价单的业务状态更新为“已执行”
	 * 
	 * @param objs
	 */
	public static void updateInquiryData(DynamicObject[] objs) {
		// Collects each bill's inquiryno, skipping nulls, and loads the sou_inquiry bills with
		// those numbers.
		List<String> billNoList = new ArrayList<>();
		for (int i = 0; i < objs.length; i++) {
			String billno = objs[i].getString("inquiryno");
			if (null != billno) {
				billNoList.add(billno);
			}
		}
		String selectFields = "id,billno,bizstatus";
		QFilter filter = new QFilter("billno", "in", billNoList); // 按询价单编号过滤
		DynamicObject[] inquiryBills = BusinessDataServiceHelper.load("sou_inquiry", selectFields,
				new QFilter[] { filter });
		List<DynamicObject> inquiryList = new ArrayList<>(inquiryBills.length);
		for (DynamicObject bill : inquiryBills) {
			// Every loaded inquiry is set to EXECUTED, whatever its current status, and all are
			// saved in one call.
			bill.set("bizstatus", BizStatusEnum.EXECUTED.getVal());
			inquiryList.add(bill);
		}
		if (inquiryList.size() > 0) {
			SaveServiceHelper.save(inquiryList.toArray(new DynamicObject[0]));
		}
	}
	
	/**
	 * 验证是否能生订单
	 * @param dynamicObjects
	 * @return
	 */
	public static Map<String, Object> verifyEASOrder(DynamicObject[] dynamicObjects) {
		Map<String, Object> returnMap = new HashMap<>(8);
		String orderRules = null;
		// getBotpRule must run first because it sets the flag that isEasBill reads below. Any
		// exception here becomes a "no conversion rule" failure and is logged.
		try {
			orderRules = SouCompareBillUtil.getBotpRule(dynamicObjects, "order");
		} catch (Exception e) {
			returnMap.put("title", ResManager.loadKDString("获取转换规则失败。", "SouCompareBillUtil_7", "scm-sou-common"));
			returnMap.put("succed", "false");
			returnMap.put("message", ResManager.loadKDString("很抱歉，没有查询到可用的转换规则。", "SouCompareBillUtil_8", "scm-sou-common"));
			log.error("获取转换规则失败", e);
			return returnMap;
		}
		// Fails when hasXKScmConfig is set but no upstream ids were found. Inside this branch the
		// setting is already true, so the first message is the one used.
		if (!SouCompareBillUtil.isEasBill() && ApiConfigUtil.hasXKScmConfig()) {
			returnMap.put("title", ResManager.loadKDString("采购订单生成失败。", "SouCompareBillUtil_6", "scm-sou-common"));
			returnMap.put("succed", "false");
			if (ApiConfigUtil.hasXKScmConfig()) {
				returnMap.put("message",
						ResManager.loadKDString("当前单据不是来源于星空，不能生成星空订单。", "SouCompareBillUtil_10", "scm-sou-common"));
			} else {
				returnMap.put("message",
						ResManager.loadKDString("当前单据不是来源于EAS，不能生成EAS订单。", "SouCompareBillUtil_9", "scm-sou-common"));
			}
			return returnMap;
		} else {
			// With upstream ids the rules decide the result; without them, and without the
			// setting, the result is succed "true" with an empty botp value.
			if (SouCompareBillUtil.isEasBill()) {
				SouCompareBillUtil.dealResultWithOrderRules(orderRules, returnMap);
			} else {
				returnMap.put("succed", "true");
				returnMap.put("botp", "");
			}
		}
		return returnMap;
	}
	
	/**
	 * 处理结果挂载转换规则
	 * @param orderRules
	 * @param returnMap
	 */
	private static void dealResultWithOrderRules(String orderRules, Map<String, Object> returnMap) {
		// A null or empty rule string is reported as a failure because no conversion rule was
		// found.
		if (StringUtils.isEmpty(orderRules)) {
			returnMap.put("title", ResManager.loadKDString("采购订单生成失败。", "SouCompareBillUtil_6", "scm-sou-common"));
			returnMap.put("succed", "false");
			returnMap.put("message", ResManager.loadKDString("很抱歉，没有查询到可用的转换规则。", "SouCompareBillUtil_8", "scm-sou-common"));
		} else {
			List<Object> orderRuleList = JSONArray.fromObject(orderRules);
			// An empty array leaves returnMap unchanged, although getBotpRule already turns "[]"
			// into null.
			if (!orderRuleList.isEmpty()) {
				returnMap.put("succed", "true");
				returnMap.put("botp", orderRuleList);
			}
		}
	}
	
    /**
     * For each quote entry, adds up the tax amounts of the comparison entries with the same
     * supplier, converted by exchange rate, into adoptamount. isadopt becomes "1" when the total
     * is positive and "2" otherwise.
     */
    public static  void setAdoptInfo(DynamicObjectCollection entries, DynamicObjectCollection quoEntries,DynamicObject bill) {
        if (quoEntries != null) {
        	// The scale comes from the bill currency's amtprecision. If that is 0 or there is no
        	// bill, the first matching entry's quote currency sets it (6 when that is null), and
        	// it then stays fixed for all later rows.
        	int scale =0;
			if(bill !=null) {
				Object curr = bill.get("curr");
				if(curr instanceof DynamicObject) {
					scale = ((DynamicObject)curr).getInt("amtprecision");
				}
			}
            for (DynamicObject obj : quoEntries) {
				String entrysupplierId="entrysupplier";
				Object entrySupplier = obj.get(entrysupplierId);
				String supplier="supplier";
				boolean flag=true;
				// A quote entry with a null entrysupplier is skipped entirely and keeps its old
				// adoptamount and isadopt.
				if (entrySupplier != null) {
				    // A Long value is used as it is. Otherwise both this row and the comparison
				    // entries are read through their "_id" properties.
				    if (entrySupplier instanceof Long) {
						flag = false;
					}
					if(flag) {
						supplier = "supplier_id";
						entrysupplierId="entrysupplier_id";
					}
					Long quosupid = obj.getLong(entrysupplierId);
					// adoptamount is reset to zero before summing, so calling the method again
					// does not add to an old total.
					obj.set("adoptamount",BigDecimal.ZERO);
					BigDecimal convertedSum = obj.getBigDecimal("adoptamount");
					for (final DynamicObject entry : entries) {
						Long sup = entry.getLong(supplier);
						if (null != sup && sup.equals(quosupid)) {
							BigDecimal exrate = entry.getBigDecimal("exrate");
							String entryquotation = entry.getString("entryquotation");
							// A missing exchange rate counts as 1, so the tax amount is converted
							// at face value.
							exrate = exrate == null ? BigDecimal.ONE : exrate;
							BigDecimal taxamount = entry.getBigDecimal("taxamount");
							DynamicObject quotecurr = entry.getDynamicObject("quotecurr");
							if(scale==0) {
								scale =quotecurr == null ? 6 :quotecurr.getInt("amtprecision");
							}
							// A null tax amount adds zero, leaving the row's sum unchanged.
							convertedSum = convertedSum.add(taxamount == null ? BigDecimal.ZERO : MultCurrencyCalImpl.convertByExrate(taxamount, exrate, scale,entryquotation));
	                    }
	                }
					obj.set("adoptamount",convertedSum);
					if (obj.getBigDecimal("adoptamount").compareTo(BigDecimal.ZERO) > 0) {
	                    obj.set("isadopt", "1");
	                    continue;
	                }
	                obj.set("isadopt", "2");
	            }
	        }
	    }
	}

    public static  void setAdoptInfo(DynamicObjectCollection entries, DynamicObjectCollection quoEntries) {
    	// With no bill, the scale is taken from the first matching entry's quote currency.
    	SouCompareBillUtil.setAdoptInfo(entries,quoEntries,null);
    }

	/**
	 * 是否是EAS单据
	 * @return
	 */
	public static boolean isEasBill() {
		IAppCache easBillCache = AppCache.get("SouCompareBillUtil");
		// Reads the flag stored by setIsEasBill under the same trace-id key; nothing stored counts
		// as false.
		Boolean isEas = easBillCache.get("isEasBill" + RequestContext.get().getTraceId(), Boolean.class);
		return isEas != null && isEas;
	}

	/**
	 * 展现对应的单据
	 */
	public static void showBillForm(Object val, String entityKey, Object value, IFormView view) {
		// val is used as a bill number and value as a primary key; a null view or an empty entity
		// key does nothing.
		if (val == null || entityKey == null || entityKey.isEmpty() || view == null) {
			return;
		}
		Map<String, Object> param = new HashMap<>();
		String idValue = String.valueOf(value);
		// A null or 0 value falls back to a billno lookup.
		if ("null".equals(idValue) || "0".equals(idValue)) {
			param.put("billno", val);
		} else {
			param.put("id", value);
		}
		// Opens the form only when a bill is found. It opens as a view-only main-window tab, and
		// the primary key is cast to Long.
		DynamicObject dynaObject = ORMUtil.queryOneByPro(entityKey, "id,billno", param);
		if (dynaObject != null) {
			view.showForm(BillFormUtil.assembleShowBillFormParam(entityKey, ShowType.MainNewTabPage, OperationStatus.VIEW, ((Long) dynaObject.getPkValue()), new HashMap<>(), null));
		}
	}
}
