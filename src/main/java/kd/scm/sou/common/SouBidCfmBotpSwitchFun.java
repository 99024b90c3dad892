/*
 * Feeds the inherited PbdBotpSwitchFun push-down check for bid-confirmation bills. It declares one
 * source-to-target pair, purchase apply to purchase order, with its executor class, and reads
 * stored bid-confirmation rows so the flags can be set.
 */
package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.form.CustomBotpSourceBill;
import kd.scm.common.form.PbdBotpSwitchFun;

/**
 * @Description 采购定标单下推校验的实用类
 */
public class SouBidCfmBotpSwitchFun extends PbdBotpSwitchFun {
    
    /**
     * The list always has exactly one entry; the executor is named by class-name string.
     */
    @Override
    public List<CustomBotpSourceBill> getSourceBills() {
        // 默认一行，只有采购申请单
    	ArrayList<CustomBotpSourceBill> customBotpSourceBills = new ArrayList<CustomBotpSourceBill>(1);
        CustomBotpSourceBill customBotpSourceBill = new CustomBotpSourceBill();
        customBotpSourceBill.setSourceBill("pm_purapplybill");
        customBotpSourceBill.setTargetBill("pm_purorderbill");
        customBotpSourceBill.setInvokeClass("kd.scm.sou.common.SouBidcfmBotpExcutor");
        customBotpSourceBills.add(customBotpSourceBill);
        return customBotpSourceBills;
    }
    
    /**
     * 从数据库里面获取关键信息
     * @param primaryKeys 待校验的单据id集合
     * @param wholeBill 单据头需要校验的集合
     * @param entityKeys    待校验的单据行id集合
     * @return
     */
    @Override
    protected  Map<String, Boolean> getSourceDataFromDb(Set<Object> primaryKeys, Map<String, Character> wholeBill,
            Map<String, Character> entityKeys) {
        // Both flags start false; only the inherited dealResultMap can set them from the rows
        // read.
        Map<String, Boolean> resultMap = new HashMap<String, Boolean>(2);
        resultMap.put("flag", Boolean.FALSE);
        resultMap.put("flag1", Boolean.FALSE);
        QFilter qFilter = new QFilter("id", "in", primaryKeys);
        // 最终定标供应商不为空的才能下推
        qFilter.and("entryentity.winsupplier", ">", 0L);
        DynamicObjectCollection storeRows = QueryServiceHelper.query("sou_bidbillcfm",
            "id,entryentity.id,entryentity.prentryid,billstatus", new QFilter[] {qFilter});
        for (DynamicObject row : storeRows) {
            // Each row is checked twice: the head id against wholeBill, then the entry id against
            // entityKeys, both using prentryid.
            dealResultMap(wholeBill, row, "id", "entryentity.prentryid", resultMap);
            dealResultMap(entityKeys, row, "entryentity.id", "entryentity.prentryid", resultMap);
        }
        return resultMap;
    }
}
