/*
 * Turns bid-confirmation bills into purchase-order requests for a gateway and writes the results
 * back onto the bill entries. verifyEASOrder runs first: it checks bid status, then uses
 * isValideData and getBillIdInfo to see whether any entry carries both source ids, and fetches
 * conversion rules through getBotpRule. toOrder then builds the payload with getBillInfo.
 * getBillInfo groups rows by winning supplier through getRowInfo and wrapDetailMap. The request
 * goes through ApiUtil.souBidBillToOrder, and dealReturnResult copies the returned order numbers
 * and ids onto the entries. The proxy from getWrapInfoExtPlugin lets extensions change head maps
 * and row maps before sending.
 */
package kd.scm.sou.common;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.ApiUtil;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.sou.common.helper.SouERPOrderSyncHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.scm.sou.extpoint.ISouBidBillToEasXKOrder;

import net.sf.json.JSONArray;

/**
 * @Description 采购定标单实用类
 */
@SdkDeprecated
public class SouBidCfmBillUtil {
    /**
     * Used only to record an exception thrown during the rule lookup in verifyEASOrder.
     */
    private static final Log log = LogFactory.getLog(SouBidCfmBillUtil.class);
    /**
     * 搜索转换规则
     * 
     * @param objs      采购定标单
     * @param entryKey  分录key
     * @param targetBillType  转换后单据类型
     * @return
     */
    public static String getBotpRule(DynamicObject[] objs, String entryKey, String targetBillType) {
        // getBillIdInfo always puts the billId and entryId keys, so this branch runs even when
        // both sets are empty.
        Map<String, Object> billInfoMap = getBillIdInfo(objs, entryKey);
        String rules = "";
        if (billInfoMap.size() > 0) {
            Map<String, Object> param = new HashMap<>();
            // The query options go into the same map as the id sets, so "data" carries billId,
            // entryId, targetBillType and srctype together.
            billInfoMap.put("targetBillType", targetBillType);
            billInfoMap.put("srctype", "request");
            // 将数据放到params里面，查询转换规则
            param.put("data", billInfoMap);
            param.put("code", "200");
            rules = ApiUtil.botpQuery(param);
            // Both an empty reply and an empty JSON array give null, so callers must treat null
            // and "" alike; verifyEASOrder does this with StringUtils.isEmpty.
            if (StringUtils.isEmpty(rules) || "[]".equals(rules)) {
                return null;
            }
        }
        return rules;
    }
    
    /**
     * 重组采购定标单来源单据和来源行id
     * 
     * @param objs
     * @return
     */
    public static Map<String, Object> getBillIdInfo(DynamicObject[] objs, String entryKey) {
        // Sets remove duplicates, so two entries from the same request bill add its id to billId
        // only once.
        Map<String, Object> dataMap = new HashMap<String, Object>(8);
        // 采购申请的分录id
        Set<String> entryIdSet = new HashSet<String>();
        // 采购申请单id
        Set<String> billIdSet = new HashSet<String>();
        // 遍行定标单
        for (DynamicObject obj : objs) {
            DynamicObjectCollection entryCol = obj.getDynamicObjectCollection(entryKey);
            for (DynamicObject entry : entryCol) {
                Object srcBillIdValue = entry.get("srcbillid");
                Object srcEntryIdValue = entry.get("srcentryid");
                // 来源单据或来源行为空时跳过
                if (srcEntryIdValue == null || srcEntryIdValue.toString().trim().isEmpty() || srcBillIdValue == null || srcBillIdValue.toString().trim().isEmpty()) {
                    continue;
                }
                String srcBillId = srcBillIdValue.toString();
                String srcBillEntryId = srcEntryIdValue.toString();
                entryIdSet.add(srcBillEntryId);
                billIdSet.add(srcBillId);
            }
            
        }
        // Empty input still gives both keys, each holding an empty Set.
        dataMap.put("billId", billIdSet);
        dataMap.put("entryId", entryIdSet);
        return dataMap;
    }
    
    /**
     * 判断定标单是否存在来源于采购申请单的分录，确认否能下游生成下单
     * 
     * @param objs
     * @param entryKey
     * @return
     */
    public static boolean isValideData(DynamicObject[] objs, String entryKey) {
        Map<String, Object> dataMap = getBillIdInfo(objs, entryKey);
        Object entryId = dataMap.get("entryId");
        boolean isValid = false;
        // entryId is always a Set here, so this is true once at least one entry across all bills
        // has both source ids.
        if (null != entryId && entryId instanceof Set) {
            Set<String> entryIdSet = (Set<String>)entryId;
            if (entryIdSet.size() > 0) {
                isValid = true;
            }            
        }
        return isValid;
    }
    
    /**
     * 采购定标单生成下单
     * 
     * @param objs      采购定标单
     * @param entryKey  分录key
     * @param botpNumber   
     * @param view sourceViews
     */
    public static void toOrder(DynamicObject[] objs, String entryKey, String botpNumber, IFormView view) {
        // The payload holds code, action, the chosen conversion rule number and, under "data", one
        // head map per bill and winning supplier.
        Map<String, Object> param = new HashMap<String, Object>(8);
        param.put("code", "200");
        param.put("action", "souBidToOrder");
        param.put("botpnumber", botpNumber);
        
        List<Map<String, Object>> billList = getBillInfo(objs, entryKey);
        param.put("data", billList);
        String msg = ApiUtil.souBidBillToOrder(param);
        // Passes the status value "F". dealReturnResult writes it to bidstatus on every bill that
        // has at least one successful row.
        dealReturnResult(msg, objs, entryKey, view, "F");
        // Refreshes the form so it shows the order numbers and status written onto the entries.
        view.updateView();
    }
    
    /**
     * 根据服务返回的结果，设置关联单号
     * 
     * @param msg
     * @param objs
     * @param entryKey
     * @param view
     */
    public static void dealReturnResult(String msg, DynamicObject[] objs, String entryKey, IFormView view,
            String switchStatus) {
        // 失败信息
        StringBuilder msgSB = new StringBuilder();
        // 成功信息
        StringBuilder successMsg = new StringBuilder();
        // 是否有一单成功
        boolean hasSuccess = false;
        // A null reply, an empty reply, the literal "null" or "{}" counts as no data, and only the
        // "no data" message is built.
        if (msg != null && !msg.isEmpty() && !"null".equals(msg) && !"{}".equals(msg)) {
            // 对返回的错误信息进行处理
            Map<String, Object> returnDataMap = (Map<String, Object>)JacksonJsonUtil.fromJson(msg, Map.class);
            for (DynamicObject obj : objs) {
                String billno = obj.getString("billno");
                // 只有一张成功时才会显示
                successMsg.append(MessageFormat.format(
                    ResManager.loadKDString("竞价单号（编号：{0}）生成的采购订单单据编号：", "SouBidCfmBillUtil_0",
                        "scm-sou-common"), billno));
                DynamicObjectCollection cols = obj.getDynamicObjectCollection(entryKey);
                DynamicObject col = null;
                Set<String> poBillNos = new HashSet<>();
                for (int i = 0; i < cols.size(); i++) {
                    col = cols.get(i);
                    // An entry whose key is missing from the reply gets null. null is not a Map,
                    // so the row is reported as a format error showing "null".
                    Object detail = returnDataMap.get(col.getPkValue().toString());
                    if (detail instanceof Map) {
                        Map<String, Object> detailMap = (Map<String, Object>)detail;
                        Object error = detailMap.get("error");
                        // Only a non-empty error counts as failure. A detail map with no error key
                        // is handled as a success even if billno is absent.
                        if (error != null && !error.toString().isEmpty()) {
                            msgSB.append(error).append(";\n");
                        } else {
                            String poBillNo = (String)detailMap.get("billno");
                            col.set("pobillno", poBillNo);
                            col.set("pobillid", detailMap.get("billid"));
                            col.set("poentryid", detailMap.get("entryid"));
                            // poBillNos is reset per bill. If rows 1 and 2 both return order PO-1,
                            // "PO-1 " appears once for that bill.
                            if (poBillNos.add(poBillNo)) {
                                successMsg.append(poBillNo).append(" ");
                            }
                            // The status is switched only on bills with a successful row; a blank
                            // switchStatus leaves bidstatus unchanged.
                            if (StringUtils.isNotBlank(switchStatus)) {
                                obj.set("bidstatus", switchStatus);
                            }
                            hasSuccess = true;
                        }
                    } else {
                        msgSB.append(
                            MessageFormat.format(
                                ResManager.loadKDString("返回数据格式不对：{0}", "SouBidCfmBillUtil_1",
                                    "scm-sou-common"), detail))
                            .append(";\n");
                    }
                }
                successMsg.append(";\n");
            }
        } else {
            msgSB.append(ResManager.loadKDString("未返回数据。", "SouBidCfmBillUtil_2", "scm-sou-common"));
        }
        // The failure dialog appears only when there are errors and no row succeeded. With mixed
        // results the success dialog is shown and the error text is not displayed. With no entries
        // at all, both buffers are empty except the headers, and the success branch runs.
        if (msgSB.length() != 0 && !hasSuccess) {
            view.showMessage(ResManager.loadKDString("单据生成失败。", "SouBidCfmBillUtil_4", "scm-sou-common"),
                msgSB.toString(), MessageTypes.Default);
        } else {
            view.showMessage(ResManager.loadKDString("生成成功。", "SouBidCfmBillUtil_3", "scm-sou-common"),
                successMsg.toString(), MessageTypes.Default);
            // The entry write-backs are saved here only when syncOrderByISCAPI returns false;
            // otherwise objs are left unsaved by this method.
            if(!SouERPOrderSyncHelper.syncOrderByISCAPI()) {
            	SaveServiceHelper.save(objs);
            }
        }
    }
    
    /**
     * 拼装传送到网关的数据
     * 
     * @param objs
     * @param entryKey
     * @return
     */
    public static List<Map<String, Object>> getBillInfo(DynamicObject[] objs, String entryKey) {
        // 单据信息
        List<Map<String, Object>> billList = new ArrayList<Map<String, Object>>(objs.length);
        // One proxy serves every head map in this call; getRowInfo creates its own for the rows.
        PluginProxy<ISouBidBillToEasXKOrder> pluginProxy = getWrapInfoExtPlugin();
        for (DynamicObject obj : objs) {
            // One head map is made per winning supplier. A bill whose rows were won by suppliers A
            // and B gives two maps, each with only that supplier's rows.
            Map<String, List<Map<String, Object>>> resultMap = getRowInfo(obj, entryKey);
            Set<Entry<String, List<Map<String, Object>>>> entries = resultMap.entrySet();
            for (Entry<String, List<Map<String, Object>>> entry : entries) {
                String key = entry.getKey();
                List<Map<String, Object>> value = entry.getValue();
                Map<String, Object> detailMap = new HashMap<String, Object>();
                if (StringUtils.isBlank(key)) {
                    continue;
                }
                
                // 将所有的单据行放进去
                detailMap.put("entry", value);
                detailMap.put("billid", String.valueOf(obj.getPkValue()));
                detailMap.put("billno", obj.get("billno").toString());
                // 供应商
                detailMap.put("supplier", key);
                
                DynamicObject purOrg = obj.getDynamicObject("org");
                detailMap.put("org", purOrg == null ? "" : purOrg.getString("number"));
                
                // person and group are first filled from the bill's person field.
                // setOperatorAndGroupInfo then overwrites them when an operator is present, so
                // these steps must keep this order.
                DynamicObject person = obj.getDynamicObject("person");
                detailMap.put("person", person == null ? "" : person.getString("number"));
                if (null != person ) {
                	DynamicObject group = person.getDynamicObject("group");
                	detailMap.put("group", group == null ? "" : group.getString("number"));
                } else {
                	detailMap.put("group", "");
                }
                
                setOperatorAndGroupInfo(detailMap, obj, true);
                
                DynamicObject settletype = obj.getDynamicObject("settletype");
                detailMap.put("settletype", settletype == null ? "" : settletype.getString("number"));
                
                DynamicObject paycond = obj.getDynamicObject("paycond");
                detailMap.put("paycond", paycond == null ? "" : paycond.getString("number"));
                
                String taxtype = obj.getString("taxtype");
                detailMap.put("taxtype", taxtype);
                // Unlike the fields above, curr has no null guard, so each bill must have a
                // currency set.
                detailMap.put("curr", obj.getDynamicObject("curr").getString("number"));
                // 扩展点可以对表头进行修改
                pluginProxy.callReplaceIfPresent(p -> {
                    p.dealHead(detailMap, obj);
                    return null;
                });
                
                billList.add(detailMap);
            }
        }
        return billList;
    }
    
    /**
     * @Description 设置操作人和操作组信息
     * @param headMap
     */
    public static void setOperatorAndGroupInfo(Map<String, Object> headMap, DynamicObject bill, boolean hasGroup) {
        // With a null map or bill, nothing is changed.
        if (null == headMap || null == bill) {
            return;
        }
        //单据字段通过实体属性判断
        DynamicObjectType dt = bill.getDynamicObjectType();
        DataEntityPropertyCollection props = dt.getProperties();
        //判断是否包含操作人字段
        if (props.containsKey("operator")) {
            DynamicObject operator = bill.getDynamicObject("operator");
            if (null != operator) {
                //将操作人放到map中，接口中操作人取的是员工的编码
                headMap.put("person", operator.getString("operatornumber"));
                if (hasGroup) {
                    String group = operator.getString("opergrpnumber");
                    // A missing group number becomes "", so the group key is always present when
                    // an operator is set and hasGroup is true.
                    if (null != group) {
                        //将操作组放到map中，接口中操作组取的是操作组的编码
                        headMap.put("group", group);
                    } else {
                        headMap.put("group", "");
                    }
                }
            }
        }    
    }
    
    /**
     * 返回单据的关联信息，将所有分录拼装到一个map中
     * 
     * @param bill
     * @param entryKey
     * @return
     */
    public static Map<String, Object> getInfo(DynamicObject bill, String entryKey) {
        // Unlike getRowInfo, this keeps every entry, with no supplier or price filter and no
        // extension call, all in one map under "entry".
        Map<String, Object> detailMap = new HashMap<String, Object>();
        List<Map<String, Object>> entryList = new ArrayList<Map<String, Object>>();
        DynamicObjectCollection entryCol = bill.getDynamicObjectCollection(entryKey);
        for (DynamicObject entry : entryCol) {
            Map<String, Object> entryDetailMap = wrapDetailMap(bill, entry);
            entryList.add(entryDetailMap);
        }
        // 将所有的单据行放进去
        detailMap.put("entry", entryList);
        return detailMap;
    }
    
    /**
     * 返回表体的关联信息，这里根据中标供应商进行组装，即相同供应商的做为一个关联
     * 
     * @param bill
     * @param entryKey
     * @return
     */
    public static Map<String, List<Map<String, Object>>> getRowInfo(DynamicObject bill, String entryKey) {
        DynamicObjectCollection entryCol = bill.getDynamicObjectCollection(entryKey);
        PluginProxy<ISouBidBillToEasXKOrder> pluginProxy = getWrapInfoExtPlugin();
        // 结果信息
        Map<String, List<Map<String, Object>>> resultMap = new HashMap<String, List<Map<String, Object>>>();
        for (DynamicObject entry : entryCol) {
            String winsupplier = entry.getString("winsupplier.number");
            BigDecimal winprice = entry.getBigDecimal("winprice");
            // Rows with a blank winning supplier number, or a winning price of zero or less, are
            // left out. For example, winprice 0 gives compareTo 0, so the row is skipped.
            if (StringUtils.isBlank(winsupplier) || BigDecimal.ZERO.compareTo(winprice) >= 0) {
                // 如果获取不到就跳过，不下推到订单环节
                continue;
            }
            // Rows are grouped by supplier number in a HashMap, so the order of suppliers in the
            // result is not defined.
            List<Map<String, Object>> entryList = resultMap.get(winsupplier);
            if (entryList == null) {
                entryList = new ArrayList<Map<String, Object>>();
                resultMap.put(winsupplier, entryList);
            }
            Map<String, Object> entryDetailMap = wrapDetailMap(bill, entry);
            // dealEntry runs after all standard fields are filled, so an extension can overwrite
            // or add row values.
            pluginProxy.callReplaceIfPresent(p -> {
                p.dealEntry(entry, bill, entryDetailMap);
                return null;
            });
            // 放时单据行的信息
            entryList.add(entryDetailMap);
        }
        return resultMap;
    }
    
    /**
     * 获取扩展插件
     * @return
     */
    public static PluginProxy<ISouBidBillToEasXKOrder> getWrapInfoExtPlugin() {
        // An empty anonymous implementation, relying on the interface defaults, is the default
        // handed to PluginProxy.create under the key SCM_SOU_BIDBILL_TOORDER.
        ISouBidBillToEasXKOrder plugin = new ISouBidBillToEasXKOrder() {
        };
        PluginProxy<ISouBidBillToEasXKOrder> pluginProxy =
            PluginProxy.create(plugin, ISouBidBillToEasXKOrder.class, "SCM_SOU_BIDBILL_TOORDER", null);
        return pluginProxy;
    }
    
    /**
     * 将采购定标单分录拼装成一个分录
     * 
     * @param bill
     * @param entry
     * @return
     */
    public static Map<String, Object> wrapDetailMap(DynamicObject bill, DynamicObject entry) {
        String billNo = bill.getString("billno");
        // The source bill type is fixed to pur_apply for every row.
        String srcbilltype = "pur_apply";
        Object srcBillIdValue = entry.get("srcbillid");
        Object srcEntryIdValue = entry.get("srcentryid");
        String srcBillId;
        String srcBillEntryId;
        // This is the same both-ids rule as getBillIdInfo, but failing rows are kept with empty
        // strings instead of being skipped.
        if (srcEntryIdValue == null || srcEntryIdValue.toString().trim().isEmpty() || srcBillIdValue == null
            || srcBillIdValue.toString().trim().isEmpty()) {
            srcBillId = "";
            srcBillEntryId = "";
        } else {
            srcBillId = srcBillIdValue.toString();
            srcBillEntryId = srcEntryIdValue.toString();
        }
        // 单据行信息
        Map<String, Object> entryDetailMap = new HashMap<String, Object>(8);
        // 采购定标单单据行id
        entryDetailMap.put("entryid", entry.getPkValue().toString());
        // 源单类型
        entryDetailMap.put("srcbilltype", srcbilltype);
        // 源单Id
        entryDetailMap.put("srcbillid", srcBillId);
        // 源单行Id
        entryDetailMap.put("srcentryid", srcBillEntryId);

        // 税率            
        entryDetailMap.put("taxrate", SouCommonUtil
            .dealMatchK3CloudZeroValue(CommonUtil.getBigDecimalPro(entry.get("taxrate"))));
        // 单价
        entryDetailMap.put("price", SouCommonUtil
            .dealMatchK3CloudZeroValue(CommonUtil.getBigDecimalPro(entry.get("winprice"))));
        // 含税单价
        entryDetailMap.put("taxprice", SouCommonUtil
                .dealMatchK3CloudZeroValue(CommonUtil.getBigDecimalPro(entry.get("wintaxprice"))));
        // 含税总金额
        entryDetailMap.put("taxamount",  SouCommonUtil
                .dealMatchK3CloudZeroValue(CommonUtil.getBigDecimalPro(entry.get("taxamount"))));
        // 物料编码
        DynamicObject material = entry.getDynamicObject("material");
        entryDetailMap.put("material", material == null ? "" : material.getString("number"));
        entryDetailMap.put("materialdesc", entry.get("materialdesc"));
        // 采购单位
        DynamicObject unit = entry.getDynamicObject("unit");
        entryDetailMap.put("unit", unit == null ? "" : unit.getString("number"));
        // 折扣额
        entryDetailMap.put("dctamount", SouCommonUtil.dealMatchK3CloudZeroValue( entry.get("dctamount")));
        // 折扣率
        entryDetailMap.put("dctrate", SouCommonUtil.dealMatchK3CloudZeroValue( entry.get("dctrate")));
        // 总金额
        entryDetailMap.put("amount", SouCommonUtil.dealMatchK3CloudZeroValue(entry.get("amount")));
        // 税额
        entryDetailMap.put("tax", SouCommonUtil.dealMatchK3CloudZeroValue(entry.get("tax")));
        BigDecimal qty = entry.getBigDecimal("qty");
        BigDecimal sumorderqty = entry.getBigDecimal("sumorderqty");
        // The remaining quantity is sent. With qty 10 and sumorderqty 4, qty is 6. With qty 10 and
        // sumorderqty 10, or either value null, no qty key is added at all.
        if (qty != null && sumorderqty != null && qty.compareTo(sumorderqty) > 0) {
            entryDetailMap.put("qty", SouCommonUtil.dealMatchK3CloudZeroValue(qty.subtract(sumorderqty)));
        }
        
        // 行号
        entryDetailMap.put("seq", entry.get("seq"));

        // 交货日期和交货地址
        entryDetailMap.put("delidate", bill.get("delidate1"));
        entryDetailMap.put("deliaddr", bill.get("deliaddress"));
        // 采购定标单有收货组织字段，需要单独传输收货组织
        DynamicObject entryrcvorg = entry.getDynamicObject("entryrcvorg");
        entryDetailMap.put("entryrcvorg", entryrcvorg == null ? "" : entryrcvorg.getString("number"));
        // 源单编号
        entryDetailMap.put("upstreambillno", billNo);
        return entryDetailMap;
    }
    
    /**
     * 验证星空采购单据可否生成采购订单
     * @param dynamicObjects
     * @return
     */
    public static Map<String, Object> verifyEASOrder(DynamicObject[] dynamicObjects) {
        // The result uses the keys title, succed (the string "true" or "false"), message and botp.
        Map<String, Object> returnMap = new HashMap<String, Object>();
        StringBuilder msgSb = new StringBuilder();
        for (int i = 0; i < dynamicObjects.length; i++) {
            // Every bill is checked before returning, so the message lists each bill whose status
            // is neither CONFIRMED nor EXECUTED.
            String bidStatus = dynamicObjects[i].getString("bidstatus"); 
            if (!bidStatus.equals(BidStatusEnum.CONFIRMED.getVal()) && !bidStatus.equals(BidStatusEnum.EXECUTED.getVal())) {
                msgSb.append(MessageFormat.format(
                    ResManager.loadKDString("单据编号为{0}不是已定标状态。", "SouBidCfmBillUtil_5", "scm-sou-common"),
                    dynamicObjects[i].get("billno"))).append('\n');
            } 
        }
        if (msgSb.length() > 0) {
            returnMap.put("title", ResManager.loadKDString("采购订单生成失败。", "SouBidCfmBillUtil_8", "scm-sou-common"));
            returnMap.put("succed", "false");
            returnMap.put("message", msgSb);
            return returnMap;
        } else if (!isValideData(dynamicObjects, "entryentity") && ApiConfigUtil.hasXKScmConfig()) {
            returnMap.put("title", ResManager.loadKDString("采购订单生成失败。", "SouBidCfmBillUtil_8", "scm-sou-common"));
            returnMap.put("succed", "false");
            returnMap.put("message", ResManager.loadKDString("当前单据不是来源于星空, 不能生成采购订单。",
                "SouBidCfmBillUtil_9", "scm-sou-common"));
            return returnMap;
        } else if (isValideData(dynamicObjects, "entryentity")) {
            // 搜索全部可用的转换规则
            String orderRules = null;
            // An exception during the rule query is logged and then handled the same way as
            // finding no rule.
            try {
                orderRules = SouBidCfmBillUtil.getBotpRule(dynamicObjects, "entryentity", "order");
            } catch (Exception e) {
                log.error("采购订单生成失败。" + e.getMessage());
            }
            if (StringUtils.isEmpty(orderRules)) {
                returnMap.put("title",
                    ResManager.loadKDString("采购订单生成失败。", "SouBidCfmBillUtil_8", "scm-sou-common"));
                returnMap.put("succed", "false");
                returnMap.put("message", ResManager.loadKDString("很抱歉，没有查询到可用的转换规则。",
                    "SouBidCfmBillUtil_10", "scm-sou-common"));
                return returnMap;
            }

            List<Object> orderRuleList = JSONArray.fromObject(orderRules);
            // If the parsed array is empty, no key is set and the caller gets an empty map.
            if (!orderRuleList.isEmpty()) {
                returnMap.put("succed", "true");
                returnMap.put("botp", orderRuleList);
            }
        } else {
            returnMap.put("succed", "true");
            returnMap.put("botp", "");
        }
        return returnMap;
    }
    
    /**
     * 将Map<String,Object>集合拼接成分隔键
     * @param paramMap
     * @return
     */
    public static String toSplitKey(Map<String, Object> paramMap) {
        Set<Entry<String,Object>> entries = paramMap.entrySet();
        StringBuilder sb = new StringBuilder();
        // 按照key|value|的格式拼接
        for (Entry<String, Object> entry : entries) {
            // The order of parts follows the map's iteration order. For example, {a=1, b=x} gives
            // "a|1|b|x|" when iterated in that order.
            sb.append(entry.getKey()).append("|").append(entry.getValue()).append("|");
        }
        return sb.toString();
    }
}
