/*
 * Static sourcing helpers that read material, unit, supplier, user and operator data and write
 * results into bills and form models. The trace-down path runs validateTraceDown, then
 * wrapTraceDownCustomParams once for the sourcing bills and once for the purchase applications
 * they reference, merges both maps and passes them to showTraceForm, which opens the lookup
 * tracker form. existBelowOrders and existBelowOrdersByEntryIds start from purchase applications
 * and check whether orders already came from a given sourcing entity, while dealQuoteSupplier adds
 * invited supplier rows to an inquiry bill in place. queryMaterialInfoByNumber relies on
 * isXKGalaxy to decide where service attributes are read, and the unit helpers build two-way
 * conversion maps and per-material unit maps. The class keeps no state besides its logger, so its
 * methods need no call order.
 */
package kd.scm.sou.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.InquirySupParticipateUtils;
import kd.scm.common.util.MetaDataUtil;
import kd.scm.sou.common.entity.MaterialServiceAttributeInfo;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @description:寻源工具类
 * 
 */
@SdkDeprecated
public class SouCommonUtil {

    /**
     * Logger for the trace-down and order-check queries; rows whose purchase application id cannot
     * be read are logged and skipped rather than aborting the query.
     */
    private static Log log = LogFactory.getLog(SouCommonUtil.class.getName());

    /**
     * 
     * 功能描述: 根据物料主键获取名称<br>
     */
    public static final String getMaterialName(final long materialId) {

        StringBuilder content = new StringBuilder();
        // Loads only the name field of the material through the business-data cache; a missing
        // material yields an empty string instead of null, so callers can concatenate the result
        // directly.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(materialId, "bd_material", "name");
        if (obj == null) {
            return "";
        }

        content.append(obj.getString("name"));

        return content.toString();
    }

    /**
     * 
     * 功能描述: 根据物料主键获取型号<br>
     */
    public static final String getModelnum(final long materialId) {

        StringBuilder content = new StringBuilder();
        // Same cached lookup as the material name, but for the model number field; an unknown id
        // gives an empty string.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(materialId, "bd_material", "modelnum");
        if (obj == null) {
            return "";
        }

        content.append(obj.getString("modelnum"));

        return content.toString();
    }

    /**
     * 
     * 功能描述: 根据单位主键获取名称<br>
     */
    public static final String getUnitName(final long unitId) {

        StringBuilder content = new StringBuilder();
        // Reads the measurement unit name from the cache; an unknown unit id gives an empty
        // string.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(unitId, "bd_measureunits", "name");
        if (obj == null) {
            return "";
        }
        content.append(obj.getString("name"));

        return content.toString();
    }

    /**
     * 
     * 功能描述:获取计量单位名称、精度及舍入方式<br>
     *
     * @param unitId 计量单位ID
     * @return Map<String, Object>
     */
    public static Map<String, Object> getUnitInfo(final long unitId) {
        // The map stays empty when the unit cannot be loaded, so the defaults below (precision 2,
        // HALF_UP) never reach the caller in that case; callers must allow for missing "name",
        // "precision" and "roundingMode" keys.
        Map<String, Object> resultMap = new HashMap<>();
        DynamicObject unitDyn = BusinessDataServiceHelper.loadSingleFromCache(unitId, "bd_measureunits",
                "name,precision,precisionaccount");
        String unitName = "";
        int precision = 2;
        RoundingMode rm = RoundingMode.HALF_UP;
        if (unitDyn != null) {
            unitName = unitDyn.getString("name");
            precision = unitDyn.getInt("precision");
            int precisionaccount = unitDyn.getInt("precisionaccount");
            // Maps the unit's stored rounding code to a RoundingMode: 1 gives HALF_UP, 2 gives
            // FLOOR, 3 gives CEILING, and any other code falls back to HALF_UP. With precision 2,
            // 1.235 becomes 1.24 under HALF_UP, 1.23 under FLOOR and 1.24 under CEILING. Under
            // FLOOR, -1.231 becomes -1.24, because FLOOR rounds toward negative infinity.
            switch (precisionaccount) {
                case 1: {
                    rm = RoundingMode.HALF_UP;
                    break;
                }
                case 2: {
                    rm = RoundingMode.FLOOR;
                    break;
                }
                case 3: {
                    rm = RoundingMode.CEILING;
                    break;
                }
                default: {
                    rm = RoundingMode.HALF_UP;
                    break;
                }
            }
            resultMap.put("roundingMode", rm);
            resultMap.put("name", unitName);
            resultMap.put("precision", precision);
        }
        return resultMap;
    }

    /**
     * 
     * 功能描述: 组装供应商状态的过滤条件 正式库和临时库状态的供应商<br>
     */
    public static QFilter validSupFilter() {

        // Builds an "in" filter on supplier_status that accepts the latent and the formal supplier
        // status constants, so suppliers in either library pass.
        List<Long> validStatusId = new ArrayList<>(2);
        validStatusId.add(BillAssistConstant.SUPPLIER_STATUS_LATENT);
        validStatusId.add(BillAssistConstant.SUPPLIER_STATUS_FORMAL);
        return new QFilter("supplier_status", "in", validStatusId);
    }

    /**
     * Collects the purchase application ids referenced by the entry rows and drops those still
     * tied to a bid bill that is not yet confirmed, executed or ended. The remaining ids go to the
     * pm service with status "B". Nothing happens unless ApiConfigUtil.hasCQScmConfig() returns
     * true.
     */
    public static void updatePmStatus(final DynamicObjectCollection entryentity) {

        if (ApiConfigUtil.hasCQScmConfig()) {
            List<String> pmApplyPkIds = new ArrayList<>();
            String srcType;
            for (DynamicObject row : entryentity) {
                srcType = row.getString("srcbilltype");
                // Only rows whose source bill type is pm_purapplybill contribute. The contains
                // check keeps each application id once, so an id repeated across rows is sent only
                // once.
                if (!srcType.isEmpty() && "pm_purapplybill".equals(srcType)) {
                    String srcBillId = row.getString("srcbillid");
                    if (srcBillId != null && !srcBillId.isEmpty() && !pmApplyPkIds.contains(srcBillId)) {
                        pmApplyPkIds.add(srcBillId);
                    }
                }
            }
            List<String> havedoneStatusList = new ArrayList<>();
            havedoneStatusList.add(BidStatusEnum.CONFIRMED.getVal());
            havedoneStatusList.add(BidStatusEnum.EXECUTED.getVal());
            havedoneStatusList.add(BidStatusEnum.END.getVal());
            // A bid bill in any status other than confirmed, executed or ended counts as still in
            // progress; its application ids are the ones removed below.
            QFilter statusFilter = new QFilter("bidstatus", "not in", havedoneStatusList);
            statusFilter.and(new QFilter("materialentry.prbillid", "in", pmApplyPkIds));
            DynamicObjectCollection doingBills = QueryServiceHelper.query("sou_bidbill",
                    "materialentry.prbillid prbillid", statusFilter.toArray());
            if (doingBills != null && !doingBills.isEmpty()) {
                String prbillid;
                for (DynamicObject doingBill : doingBills) {
                    prbillid = doingBill.getString("prbillid");
                    // pmApplyPkIds holds no duplicates, so one remove per in-progress bid entry
                    // takes the id out completely; for example, ids [11, 12] with an open bid on
                    // 12 leave [11].
                    if (!prbillid.isEmpty()) {
                        pmApplyPkIds.remove(prbillid);
                    }
                }
            }
            if (!pmApplyPkIds.isEmpty()) {
                Map<String, Object> confirmMap = new HashMap<>(2);
                // The ids arrive as strings from the rows and are converted with Long.valueOf
                // here, so a non-numeric srcbillid throws NumberFormatException at this point.
                confirmMap.put("ids", pmApplyPkIds.stream().map(Long::valueOf).collect(Collectors.toList()));
                confirmMap.put("status", "B");
                DispatchServiceHelper.invokeBizService("scmc", "pm", "PmSupColService", "upApplyBidStatus",
                        new Object[] {confirmMap});
            }
        }
    }

    /**
     * Shows a tip asking the user to select data when ids is null or empty and a view is present.
     * It does not stop the caller, which must return on its own, as traceDowOrder does.
     */
    public static void validateTraceDown(final Object[] ids, final IFormView view) {

        if ((ids == null || ids.length <= 0) && view != null) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SouInquiryList_16", "scm-sou-formplugin"));
        }
    }

    public static Map<String, HashSet<Long>> wrapTraceDownCustomParams(final String sourceBill, final Long[] ids,
            final List<String> errMsgList, final String... targetBills) {
        // Asks the business-flow tracker for every downstream bill of the source ids, keyed by
        // target entity number; the entries are then narrowed to the requested targetBills.
        Map<String, HashSet<Long>> trackerMap = BFTrackerServiceHelper.findTargetBills(sourceBill, ids);
        // targetMap serves only as a set of requested target entity numbers; blank names are
        // skipped and never become keys.
        Map<String, String> targetMap = new HashMap<>(targetBills.length);
        for (String targetBill : targetBills) {
            if (!StringUtils.isBlank(targetBill)) {
                targetMap.put(targetBill, "1");
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(targetBill);
                // The permission check receives only ids[0], so ids must hold at least one element
                // or this line throws ArrayIndexOutOfBoundsException. A target the user may not
                // view is removed from the tracker result, and a localized message naming it is
                // appended to errMsgList.
                if (!SouPermUtil.hasBillViewRightForOrg(ids[0], sourceBill, targetBill, mainEntityType.getAppId())) {
                    trackerMap.remove(targetBill);
                    errMsgList.add(String.format(ResManager.loadKDString(
                            "搜索到了关联的“%s”，但未被授予查看权。", "SouPermUtil_2", "scm-sou-common"),
                            mainEntityType.getDisplayName().getLocaleValue()));
                }
            }
        }
        // Keeps only the tracker entries whose key was requested. The HashSet values are the same
        // objects the tracker map held, so callers that add ids to them, as traceDowOrder does,
        // modify those sets.
        Map<String, HashSet<Long>> resultMap =
                trackerMap.entrySet().stream().filter(map -> targetMap.containsKey(map.getKey())).collect(
                        Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        return resultMap;
    }

    /**
     * Merges the result maps with putAll, so when two maps share a target entity key, the later
     * map's set replaces the earlier one instead of being combined. A null view makes the call do
     * nothing, and an empty merge shows a "no related data" tip without opening a form.
     */
    public static void showTraceForm(final List<String> errMsgList, final IFormView view,
            Map<String, HashSet<Long>>... result) {
        if (view == null) {
            return;
        }
        Map<String, Object> customParams = new HashMap<>(1);
        Map<String, HashSet<Long>> resultMap = new HashMap<>(1);
        for (Map<String, HashSet<Long>> map : result) {
            resultMap.putAll(map);
        }
        if (resultMap.size() == 0) {
            view.showTipNotification(
                    ResManager.loadKDString("没有关联数据。", "SouPermUtil_1", "scm-sou-common"));
            return;
        }
        // The tracker form receives the merged map under "param". When permission checks failed,
        // it also receives the messages joined with a full-width comma under "permMsg"; two
        // messages A and B become "A，B".
        customParams.put("param", resultMap);
        if (errMsgList != null && !errMsgList.isEmpty()) {
            String errMsg = String.join("，", errMsgList);
            customParams.put("permMsg", errMsg);
        }
        // Opens sou_lookuptracker as a new tab in the main page.
        FormShowParameter formParam = BillFormUtil.assembleShowDynamicFormParam("sou_lookuptracker", customParams, null,
                ShowType.MainNewTabPage);
        view.showForm(formParam);
    }

    /**
     * 
     * 功能描述:寻源单跳转采购订单、采购申请单<br>
     *
     * @param objects<br>
     * @param view<br>
     */
    public static void traceDowOrder(final Object[] objects, final IFormView view) {

        // Traces in two stages: first the orders directly downstream of the sou_compare bills,
        // then the orders downstream of the purchase applications those bills reference. Both
        // results merge per target entity before the tracker form opens. When objects is empty,
        // the tip from validateTraceDown is the only effect.
        validateTraceDown(objects, view);
        if (objects == null || objects.length <= 0) {
            return;
        }
        Long[] ids = new Long[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Each selected key must be a Long; any other key type throws ClassCastException here.
            ids[i] = (Long) objects[i];
        }
        List<String> errMsgList = new ArrayList<>(1);
        Map<String, HashSet<Long>> result =
                wrapTraceDownCustomParams("sou_compare", ids, errMsgList, "pm_purorderbill");
        QFilter qFilter = new QFilter("id", "in", objects);
        // Rows whose purchase application id is a single space are excluded. The query returns one
        // row per material entry, so the same application id can appear several times in pids.
        qFilter.and("materialentry.prbillid", "!=", " ");
        List<Long> pids = new ArrayList<>();
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("d", "sou_compare", "id,materialentry.prbillid",
                new QFilter[] {qFilter}, null)) {
            for (Row row : dataSet) {
                try {
                    pids.add(row.getLong("materialentry.prbillid"));
                } catch (NumberFormatException | AlgoException e) {
                    log.error("SouCommonUtil prbillid NumberFormatException!", e);
                }
            }
        }
        if (pids.size() > 0) {
            validateTraceDown(pids.toArray(), view);
            Map<String, HashSet<Long>> setMap = wrapTraceDownCustomParams("pm_purapplybill", pids.toArray(new Long[0]),
                    errMsgList, "pm_purorderbill");
            // Unions results per target entity: ids found through purchase applications are added
            // into the direct-trace set when that entity already has one; otherwise the
            // application set is inserted as is. For example, direct {1,2} and indirect {2,3} for
            // pm_purorderbill give {1,2,3}.
            Iterator<Map.Entry<String, HashSet<Long>>> setMapIte = setMap.entrySet().iterator();
            while (setMapIte.hasNext()) {
                Map.Entry<String, HashSet<Long>> next = setMapIte.next();
                HashSet<Long> targetIds = result.get(next.getKey());
                if (targetIds != null) {
                    targetIds.addAll(next.getValue());
                } else {
                    result.put(next.getKey(), next.getValue());
                }
            }
        }
        showTraceForm(errMsgList, view, result);

    }

    /**
     * 
     * 功能描述:寻源单跳转采购订单、采购申请单<br>
     *
     * @param objects<br>
     * @param view<br>
     */
    public static void traceDowOrder(final Object[] objects, final IFormView view, final String entityId) {

        // Follows the same flow as the two-argument overload, except that the starting entity is
        // passed in and serves as the source bill for permission checks and tracking.
        validateTraceDown(objects, view);
        if (objects == null || objects.length <= 0) {
            return;
        }
        Long[] ids = new Long[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = (Long) objects[i];
        }
        List<String> errMsgList = new ArrayList<>(1);
        Map<String, HashSet<Long>> result = wrapTraceDownCustomParams(entityId, ids, errMsgList, "pm_purorderbill");
        QFilter qFilter = new QFilter("id", "in", objects);
        List<Long> pids = new ArrayList<>();
        String selectFields = "id,materialentry.prbillid";
        String prFieldName = "materialentry.prbillid";
        // sou_compare keeps its application ids on materialentry, while every other entityId is
        // read from entryentity, so the entity passed in must have an entryentity.prbillid field.
        if ("sou_compare".equals(entityId)) {
            qFilter.and("materialentry.prbillid", "!=", " ");
        } else {
            selectFields = "id,entryentity.prbillid";
            prFieldName = "entryentity.prbillid";
            qFilter.and("entryentity.prbillid", "!=", " ");
        }
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("SouCommonUtil", entityId, selectFields,
                new QFilter[] {qFilter}, null)) {
            for (Row row : dataSet) {
                try {
                    pids.add(row.getLong(prFieldName));
                } catch (AlgoException e) {
                    log.error("SouCommonUtil prbillid NumberFormatException!");
                }
            }
        }
        // Merges the application-based trace into result the same way as the two-argument
        // overload, adding into the existing set for each target entity.
        if (pids.size() > 0) {
            validateTraceDown(pids.toArray(), view);
            Map<String, HashSet<Long>> setMap = wrapTraceDownCustomParams("pm_purapplybill", pids.toArray(new Long[0]),
                    errMsgList, "pm_purorderbill");
            Iterator<Map.Entry<String, HashSet<Long>>> setMapIte = setMap.entrySet().iterator();
            while (setMapIte.hasNext()) {
                Map.Entry<String, HashSet<Long>> next = setMapIte.next();
                HashSet<Long> targetIds = result.get(next.getKey());
                if (targetIds != null) {
                    targetIds.addAll(next.getValue());
                } else {
                    result.put(next.getKey(), next.getValue());
                }
            }
        }
        showTraceForm(errMsgList, view, result);
    }

    /**
     * 
     * 功能描述:寻源拟补邀供应商方案<br>
     */
    public static Map<String, DynamicObject> dealQuoteSupplier(final DynamicObject inquiryBill,
            final List<DynamicObject> entrysupplier, final String turns, final int maxTurns) {
        // The capacity is size / 0.75 truncated, so six suppliers give 8, enough to hold them
        // without rehashing at the default load factor. A null inquiryBill returns this map empty,
        // before any supplier is collected.
        Map<String, DynamicObject> selectSupplierMap = new HashMap<>((int) (entrysupplier.size() / 0.75));
        if (inquiryBill == null) {
            return selectSupplierMap;

        }
        DynamicObjectCollection entryDyoCol = inquiryBill.getDynamicObjectCollection("entryentity");
        // Keys suppliers by their id as a string. Rows with id 0 are ignored, and a supplier
        // listed twice keeps only its last row in the map.
        entrysupplier.forEach(info -> {
            // 供应商id
            long supplierId = info.getLong("suppliernumber_id");
            if (supplierId != 0L) {
                selectSupplierMap.put(info.getString("suppliernumber_id"), info);
            }

        });
        Date endDate = inquiryBill.getDate("enddate");
        Map<String, Integer> entryTurnsCount = new HashMap<String, Integer>();

        if (null != entryDyoCol && entryDyoCol.size() > 0) {
            DynamicObject info = null;
            for (DynamicObject dyo : entryDyoCol) {
                // Looks up the existing row's supplier in the new selection; a hit means this
                // supplier is being invited again.
                info = selectSupplierMap.get(dyo.getString("supplier_id"));
                // 已有的供应商的轮次.记录每个供应商已邀标的轮次数
                InquirySupParticipateUtils.calMaxTurnsMap(entryTurnsCount, dyo);
                // 更新已有的供应商状态
                if (info != null || (!StringUtils.isBlank(dyo.getString("supentrystatus"))
                        && !"B".equals(dyo.getString("supplierbizstatus")))
                        || !InquirySupParticipateUtils.isShowSelect(dyo)) {
                    // An existing row stops being selectable in three cases: its supplier is
                    // invited again, it has a non-blank entry status while its business status is
                    // not "B", or InquirySupParticipateUtils already reports it as not shown for
                    // selection.
                    InquirySupParticipateUtils.setSupEntryShowSelect(dyo, Boolean.FALSE);
                }

            }

        }
        // Appends one new supplier entry per selected supplier with a non-zero id. Each new row
        // gets blank statuses, the bill's end date as its deadline and the given turns; a supplier
        // listed twice in entrysupplier gets two new rows.
        entrysupplier.forEach(obj -> {
            // 供应商id
            long supplierId = obj.getLong("suppliernumber_id");
            if (supplierId != 0L) {
                DynamicObject newObj = entryDyoCol.addNew();
                newObj.set("supplier", obj.get("suppliernumber"));
                newObj.set("supentrystatus", "");
                newObj.set("supplierbizstatus", "");
                InquirySupParticipateUtils.setSupEntryDeadLine(newObj, endDate);

                Integer countNum = entryTurnsCount.get(obj.getString("suppliernumber_id"));
                newObj.set("entryturns", turns);
                // entrycount is the supplier's earlier invitation count plus one, capped at
                // maxTurns. With maxTurns 3, a supplier counted twice gets 3, one counted three
                // times also gets 3, and a supplier with no earlier row gets 1.
                int count = countNum == null ? 1 : countNum.intValue() + 1;
                newObj.set("entrycount", count > maxTurns ? maxTurns : count);
                InquirySupParticipateUtils.setSupEntryShowSelect(newObj, Boolean.TRUE);
            }

        });
        // The returned map holds the newly selected supplier rows keyed by supplier id string; the
        // bill's entry collection has been changed in place.
        return selectSupplierMap;
    }

    /**
     * @Title: 寻源下游是否已经存在采购订单
     * @param objects
     * @param entityId
     * @return：boolean
     */
    public static boolean existBelowOrders(final Object[] objects, final String entityId) {
        Long[] ids = new Long[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = (Long) objects[i];
        }

        // Reports whether any purchase order reached through the referenced purchase applications
        // names entityId as its sourcing bill entity. objects must be non-null and hold Long keys.
        QFilter qFilter = new QFilter("id", "in", objects);
        String selectFields = "id,materialentry.prbillid";
        String prFieldName = "materialentry.prbillid";

        // As in traceDowOrder, sou_compare reads application ids from materialentry and other
        // entities read them from entryentity; rows with a single-space id are excluded.
        if ("sou_compare".equals(entityId)) {
            qFilter.and("materialentry.prbillid", "!=", " ");

        } else {
            qFilter.and("entryentity.prbillid", "!=", " ");

            selectFields = "id,entryentity.prbillid";
            prFieldName = "entryentity.prbillid";
        }
        List<Long> pids = new ArrayList<>();
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("SouCommonUtil", entityId, selectFields,
                new QFilter[] {qFilter}, null)) {
            for (Row row : dataSet) {
                try {
                    pids.add(row.getLong(prFieldName));
                } catch (AlgoException e) {
                    log.error("SouCommonUtil prbillid NumberFormatException!");
                }
            }
        }
        boolean hasOrder = false;
        if (!pids.isEmpty()) {
            Map<String, HashSet<Long>> targetBills =
                    BFTrackerServiceHelper.findTargetBills("pm_purapplybill", pids.toArray(new Long[0]));
            // The stream keeps every tracked entry if the tracker found any pm_purorderbill at
            // all, and none otherwise; the loop below then takes only the pm_purorderbill set.
            Map<String, HashSet<Long>> resultMap =
                    targetBills.entrySet().stream().filter(map -> targetBills.containsKey("pm_purorderbill"))
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

            HashSet<Long> orderids = new HashSet<>(pids.size());
            for (Map.Entry<String, HashSet<Long>> entry : resultMap.entrySet()) {
                HashSet<Long> orderIdSet = entry.getValue();
                if ("pm_purorderbill".equals(entry.getKey())) {
                    orderids.addAll(orderIdSet);
                }
            }
            QFilter filter = new QFilter("id", "in", orderids);
            DynamicObjectCollection purOrders = QueryServiceHelper.query("pm_purorderbill",
                    "billentry.soubillentity soubillentity", filter.toArray());
            // Stops at the first order line whose soubillentity equals entityId, so orders created
            // from other sourcing entities out of the same application do not count. For example,
            // an application turned into an order from sou_compare returns false when entityId is
            // another entity.
            for (DynamicObject dynamicObject : purOrders) {
                String soubillentity = dynamicObject.getString("soubillentity");
                if (entityId.equals(soubillentity)) {
                    hasOrder = true;
                    break;
                }
            }
        }
        return hasOrder;

    }

    /**
     * Maps each purchase application entry id to TRUE when that entry has a purchase order line
     * sourced from entityId; entries without such an order are absent, never FALSE. Null or empty
     * input sets give an empty map.
     */
    public static Map<String, Boolean> existBelowOrdersByEntryIds(final Set<String> prBillIds,
            final Set<String> prEntryIds, final String entityId) {
        Map<String, Boolean> billEntryMap = new HashMap<>();
        if (prBillIds == null || prBillIds.isEmpty() || prEntryIds == null || prEntryIds.isEmpty()) {
            return billEntryMap;
        }
        // 获取采购申请单数字型Id
        Long[] prBillIdArray = prBillIds.stream().filter(value -> value != null && value.matches("^[-+]?\\d+$"))
                .map(Long::parseLong).toArray(Long[]::new);
                
        // 获取采购申请单分录数字型ID   
        Long[] prEntryIdArray = prEntryIds.stream().filter(value -> value != null && value.matches("^[-+]?\\d+$"))
                .map(Long::parseLong).toArray(Long[]::new);
                
        // 采购申请单ID集合或者采购申请单分录ID集合为空
        if (prEntryIdArray.length <= 0 || prBillIdArray.length <= 0) {
            // Returns empty when filtering leaves no usable id. An id is kept only if it is an
            // optional sign followed by digits: "123", "-45" and "+7" pass, while "12a" and "" are
            // dropped. A value with too many digits still matches the pattern and makes
            // Long.parseLong throw.
            return billEntryMap;
        }
        // The bill and entry conditions apply independently, so a line matches when its source
        // bill is any of the given applications and its source entry is any of the given entries.
        QFilter filter = new QFilter("billentry.srcbillid", "in", prBillIdArray);
        filter.and("billentry.srcbillentryid", "in", prEntryIdArray);
        filter.and("billentry.soubillentity", "=", entityId);
        DynamicObjectCollection purOrders =
                QueryServiceHelper.query("pm_purorderbill",
                        "billentry.srcbillentryid srcbillentryid,billentry.soubillentity soubillentity",
                        filter.toArray());
        for (DynamicObject dynamicObject : purOrders) {
            // Keyed by the entry id string the query returns; an entry with several order lines
            // maps to TRUE once.
            billEntryMap.put(dynamicObject.getString("srcbillentryid"), Boolean.TRUE);
        }
        return billEntryMap;
    }

    /**
     * @Title: 从物料中获取服务属性
     * @param materialNumber
     * @param orgId
     * @return：Map<String,MaterialServiceAttributeInfo>
     */
    public static Map<String, MaterialServiceAttributeInfo> queryMaterialInfoByNumber(final Set<String> materialNumber,
            final Long orgId) {
        // The result is keyed by material number and contains only materials that are visible to
        // orgId through the base data filter and listed in materialNumber; numbers with no match
        // are absent.
        Map<String, MaterialServiceAttributeInfo> result = new HashMap<>(materialNumber.size());
        boolean isXKGalaxy = SouCommonUtil.isXKGalaxy();
        QFilter materialFilter = BaseDataServiceHelper.getBaseDataFilter("bd_material", orgId);
        materialFilter.and("number", "in", materialNumber);
        String select = "id,number,name,baseunit.id,status,enable";
        // Without bd_materialcommon, the multi-value service attribute field is read straight from
        // bd_material. That query returns one row per attribute, so a material can appear on
        // several rows.
        if (!isXKGalaxy) {
            select = "id,number,name,baseunit.id,serviceattribute.fbasedataid serviceattribute,status,enable";
        }
        DynamicObjectCollection materials = QueryServiceHelper.query("bd_material", select,
                new QFilter[] {materialFilter});
        Map<Long, Set<Long>> serviceAttributeMap = new HashMap<>(16);
        // With bd_materialcommon, attributes come from that entity, grouped by master material id,
        // and each material picks up its set through serviceAttributeMap.
        if (isXKGalaxy) {
            Set<Object> materialIds = new HashSet<>(materials.size());
            for (DynamicObject material : materials) {
                materialIds.add(material.get("id"));
            }
            QFilter filter1 = new QFilter("masterid", "in", materialIds);
            DynamicObject[] materialcommons = BusinessDataServiceHelper.load("bd_materialcommon",
                    "id,masterid,serviceattribute", filter1.toArray());
            for (DynamicObject materialcommon : materialcommons) {
                DynamicObjectCollection serviceAttributes = materialcommon.getDynamicObjectCollection("serviceattribute");
                Set<Long> serviceAttributeList = new HashSet<>(serviceAttributes.size());
                for (DynamicObject serviceAttribute : serviceAttributes) {
                    serviceAttributeList.add(serviceAttribute.getLong("fbasedataid_id"));
                }
                // A later bd_materialcommon record for the same master id replaces the set stored
                // by an earlier one.
                serviceAttributeMap.put(materialcommon.getLong("masterid.id"), serviceAttributeList);
            }
        }
        for (DynamicObject row : materials) {
            String number = row.getString("number");
            long material = row.getLong("id");
            long baseunit = row.getLong("baseunit.id");
            // Rows with the same number reuse the info object created for the first row, so id,
            // unit, status, enable flag and name all come from that first row.
            MaterialServiceAttributeInfo materialInfo = result.get(number);
            if (materialInfo == null) {
                materialInfo = new MaterialServiceAttributeInfo();
                materialInfo.setId(material);
                materialInfo.setBaseUnitId(baseunit);
                materialInfo.setStatus(row.getString("status"));
                materialInfo.setEnable(row.getString("enable"));
                materialInfo.setMaterialName(row.getString("name"));
            }
            if (isXKGalaxy) {
                Set<Long> serviceattributes = serviceAttributeMap.get(material);
                if (serviceattributes != null) {
                    materialInfo.getServiceAttributeInfo().addAll(serviceattributes);
                }
            } else {
                long serviceattribute = row.getLong("serviceattribute");
                // Attributes are added only from rows whose material id equals the info's id, so
                // when two materials share a number, rows of the second are skipped here. For
                // example, rows (A, id 5, attr 7) and (A, id 5, attr 8) give id 5 with attributes
                // 7 and 8.
                if (materialInfo.getId() == material) {
                    materialInfo.getServiceAttributeInfo().add(serviceattribute);
                }
            }
            result.put(number, materialInfo);
        }
        return result;
    }

    /**
     * 
     * 功能描述: 获取行类型的服务属性<br>
     */
    public static Map<String, DynamicObject> queryLineTypeServiceAttribute(final Set<String> lineTypeIds) {
        // Maps each line type number to its row with number and serviceattribute. Requested
        // numbers without a line type are absent, and a duplicated number keeps the last row.
        Map<String, DynamicObject> result = new HashMap<>(lineTypeIds.size());
        QFilter qFilter = new QFilter("number", "in", lineTypeIds);
        DynamicObjectCollection bdLinetypes = QueryServiceHelper.query("bd_linetype", "number,serviceattribute",
                new QFilter[] {qFilter});
        for (DynamicObject bdLinetype : bdLinetypes) {
            result.put(bdLinetype.getString("number"), bdLinetype);
        }
        return result;
    }

    /**
     * @Description: 构建可转换的计量单位Map
     * @param materialUnitIds 物料对应的计量单位集合
     * @return Map<Long, Set<Long>>
     */
    public static final Map<Long, Set<Long>> cacheUnitConvs(final Set<Long> materialUnitIds, final Set<Long> unitIds) {

        Map<Long, Set<Long>> map = new HashMap<>(1024);
        // Matches conversions in either direction between a material unit and one of the other
        // units, so a conversion stored only from the other unit to the material unit is still
        // found.
        QFilter qFilter1 = new QFilter("srcmuid", "in", materialUnitIds).and(new QFilter("desmuid", "in", unitIds));
        QFilter qFilter2 = new QFilter("srcmuid", "in", unitIds).and(new QFilter("desmuid", "in", materialUnitIds));
        DynamicObjectCollection unitConvs = QueryServiceHelper.query("bd_measureunitconv", "id,srcmuid,desmuid",
                new QFilter[] {qFilter1.or(qFilter2)});
        for (DynamicObject unitConv : unitConvs) {
            long srcmuId = unitConv.getLong("srcmuid");
            long desmuid = unitConv.getLong("desmuid");
            // Both directions are recorded, so a conversion row from 10 to 20 yields {10: {20},
            // 20: {10}}, and lookups need not care which side was the source.
            fillUnitMap(map, srcmuId, desmuid);
            fillUnitMap(map, desmuid, srcmuId);
        }
        return map;
    }

    /**
     * @Description: 构建物料可用单位Map
     * @return Map<Long, Set<Long>>
     */
    public static final Map<Long, Set<Long>> cacheMaterialUnits(final Set<Long> materialIds) {

        Map<Long, Set<Long>> map = new HashMap<>(1024);
        QFilter[] filters = {new QFilter("materialid", "in", materialIds)};
        String selectFields = "id,materialid.id,measureunitid.id";
        // Loads the multi-unit records from cache and groups their unit ids by material; a
        // material with no record has no key.
        Map<Object, DynamicObject> multimeasureunits =
                BusinessDataServiceHelper.loadFromCache("bd_multimeasureunit", selectFields, filters);
        for (Map.Entry<Object, DynamicObject> entry : multimeasureunits.entrySet()) {
            DynamicObject value = entry.getValue();
            long materialId = value.getLong("materialid.id");
            long measureunitid = value.getLong("measureunitid.id");
            Set<Long> existMaterial = map.get(materialId);
            if (existMaterial == null) {
                existMaterial = new HashSet<>(1024);
                map.put(materialId, existMaterial);
            }
            existMaterial.add(measureunitid);
        }
        return map;
    }

    /**
     * Gets or creates the set for srcmuId and then adds desmuid; repeated pairs collapse in the
     * set.
     */
    private static void fillUnitMap(final Map<Long, Set<Long>> map, final long srcmuId, final long desmuid) {
        Set<Long> set = map.get(srcmuId);
        if (set == null) {
            set = new HashSet<>(16);
            map.put(srcmuId, set);
        }
        set.add(desmuid);
    }

    public static String getBillNameByBillEntity(final String entityId) {
        // Returns the localized name from the form metadata, or an empty string for an unknown
        // entity id.
        FormMetadata formMetaData = MetaDataUtil.getFormMetaData(entityId);
        if (formMetaData != null) {
            return formMetaData.getName().getLocaleValue();
        }
        return "";
    }

    /**
     * 
     * 功能描述: 当前环境是否存在物料通用信息实体 bd_materialcommon<br>
     */
    public static boolean isXKGalaxy() {
        // Treats the environment as having bd_materialcommon when an entity object with that
        // number exists; queryMaterialInfoByNumber uses this to choose where service attributes
        // are read.
        QFilter qFilter = new QFilter("number", "=", "bd_materialcommon");
        Map<Object, DynamicObject> entityMap =
                BusinessDataServiceHelper.loadFromCache("bos_entityobject", new QFilter[] {qFilter});
        if (entityMap.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 操作名称: @param formMeta 页面标识 @param operateId 操作码 @param defaultOperateName 默认名称
     */
    public static String getOperateName(final String formMeta, final String operateId,
            final String defaultOperateName) {
        // 加载表单元数据
        FormMetadata formMetaData = MetaDataUtil.getFormMetaData(formMeta);
        // Scans buttons in metadata order and returns the first match: a button whose key equals
        // operateId gives its name, a toolbar item whose operation key equals operateId gives its
        // name, and a toolbar dropdown item with that key gives the dropdown title. Items without
        // a display name are skipped. defaultOperateName is returned when the metadata is missing
        // or nothing matches.
        if (formMetaData != null) {
            List<ControlAp<?>> items = formMetaData.getItems();
            for (ControlAp<?> item : items) {
                if (!(item instanceof ButtonAp)) {
                    continue;
                }
                LocaleString displayName = item.getName();
                if (null == displayName) {
                    continue;
                }
                if (item.getKey().equals(operateId)) {
                    return displayName.getLocaleValue();
                } else if (item instanceof BarItemAp) {
                    if (((BarItemAp) item).getOperationKey() != null
                            && ((BarItemAp) item).getOperationKey().equals(operateId)) {
                        return displayName.getLocaleValue();
                    }
                    // 找到工具栏下拉按钮
                    List<DropdownItem> itemAps = ((BarItemAp) item).getDropdownItems();
                    // A toolbar item without dropdown entries moves straight on to the next item.
                    if (null == itemAps || itemAps.size() == 0) {
                        continue;
                    }
                    for (DropdownItem itemAp : itemAps) {
                        if (itemAp.getKey().equals(operateId)) {
                            return itemAp.getTitle().getLocaleValue();
                        }
                    }
                }
                if (item.getKey().equals(operateId)) {
                    return item.getName().getLocaleValue();
                }
            }
        }
        return defaultOperateName;
    }

    /**
     * 
     * 功能描述: 配置基础资料-用户移动电话<br>
     */
    public static String getOperatorPhoneNumber(final Long userId) {
        // Returns the user's phone, or an empty string when no user has that id.
        DynamicObject userInfo = QueryServiceHelper.queryOne("bos_user", "phone",
                new QFilter[] {new QFilter("id", "=", userId)});
        if (userInfo != null) {
            return userInfo.getString("phone");
        }
        return "";
    }

    public static void setDefaultOperator(final IFormView view) {
        if (view != null) {
            // Fills operator, phone and possibly person for the current user. Only operator
            // records of group type "CGZ" qualify, and only if they are not invalid and their user
            // is enabled with status "C". Nothing changes when the view is null or no record
            // qualifies.
            long currUserId = RequestContext.get().getCurrUserId();
            QFilter userFilter = new QFilter("operatorid", "=", currUserId);
            QFilter enableFilter = new QFilter("invalid", "=", "0");
            QFilter statusFilter = new QFilter("opergrptype", "=", "CGZ");

            userFilter.and("operatorid.enable", "=", "1");
            userFilter.and("operatorid.status", "=", "C");
            long org = view.getModel().getDataEntity(true).getLong("org_id");
            String entityId = "bd_operatorgroup";
            // The group restriction uses the groups enabled for the form's org. When there are
            // none, the "in" condition is not added, so operators of any group with that type
            // qualify.
            QFilter groupFilter = BaseDataServiceHelper.getBaseDataFilter(entityId, org);
            groupFilter.and("enable", "=", Boolean.TRUE);
            try (DataSet rows = QueryServiceHelper.queryDataSet(SouCommonUtil.class.getName(), entityId, "id",
                    new QFilter[] {groupFilter}, null)) {
                Set<Long> groupIds = new HashSet<>(1);
                for (Row row : rows) {
                    groupIds.add(row.getLong("id"));
                }
                if (!groupIds.isEmpty()) {
                    statusFilter.and(new QFilter("operatorgrpid", "in", groupIds));
                }
            }
            String selectFields = "id,operatorgrpid,operatorid.phone phone";
            DynamicObjectCollection personDyns = QueryServiceHelper.query("bd_operator", selectFields,
                    new QFilter[] {userFilter, enableFilter, statusFilter}, "id");
            if (personDyns != null && !personDyns.isEmpty()) {
                DynamicObject operator = personDyns.get(0);
                long operatorId = operator.getLong("id");
                DynamicObject person = QueryServiceHelper.queryOne("pur_bizperson", "id",
                        new QFilter[] {new QFilter("person", "=", operatorId)});
                // person is set only when a business person references this operator; otherwise
                // that field keeps its current value, while operator and phone are still set.
                if (person != null) {
                    view.getModel().setValue("person", person.get("id"));
                }
                view.getModel().setValue("operator", operator.getLong("id"));
                view.getModel().setValue("phone", operator.get("phone"));
            }
        }
    }

    /**
     * 
     * 功能描述: 更改采购员设置联系电话<br>
     */
    public static void changeOperator(final Object operator, final IDataModel dataModel) {
        if (operator instanceof DynamicObject) {
            // The phone comes from the operator's user through getOperatorPhoneNumber, which gives
            // an empty string if the user is missing. person is set only when a business person
            // references this operator.
            Long userId = ((DynamicObject) operator).getLong("operatorid.id");
            String phone = SouCommonUtil.getOperatorPhoneNumber(userId);
            long operatorId = ((DynamicObject) operator).getLong("id");
            DynamicObject person = QueryServiceHelper.queryOne("pur_bizperson", "id",
                    new QFilter[] {new QFilter("person", "=", operatorId)});
            if (person != null) {
                dataModel.setValue("person", person.get("id"));
            }
            dataModel.setValue("phone", phone);
        } else {
            // Any value that is not a DynamicObject, including null, clears phone and person.
            dataModel.setValue("phone", null);
            dataModel.setValue("person", null);
        }
    }

    /**
     * 
     * 功能描述: 更改采购负责人设置联系电话<br>
     *
     * @param person
     * @param dataModel<br>
     */
    public static void changePerson(final Object person, final IDataModel dataModel) {
        if (person instanceof DynamicObject) {
            // Reads the business person's user phone and linked operator. When the person record
            // is missing or the argument is not a DynamicObject, both phone and operator are
            // cleared.
            String selectFields = "user.phone,person";
            DynamicObject personDy = QueryServiceHelper.queryOne("pur_bizperson", selectFields,
                    new QFilter[] {new QFilter("id", "=", ((DynamicObject) person).getPkValue())});
            if (personDy != null) {
                dataModel.setValue("phone", personDy.get("user.phone"));
                dataModel.setValue("operator", personDy.get("person"));
                return;
            }
        }
        dataModel.setValue("phone", null);
        dataModel.setValue("operator", null);
    }

    /**
     * @Description: 处理与K3Cloud匹配的0值
     * @param value
     * @return Object
     */
    public static Object dealMatchK3CloudZeroValue(final Object value) {
        // compareTo ignores scale, so 0, 0.00 and 0E-10 all count as zero and come back with scale
        // 6, that is 0.000000. Non-zero decimals and values of other types are returned unchanged.
        if (value instanceof BigDecimal && ((BigDecimal) value).compareTo(BigDecimal.ZERO) == 0) {
            return ((BigDecimal) value).setScale(6, RoundingMode.HALF_UP);
        }
        return value;
    }

}
