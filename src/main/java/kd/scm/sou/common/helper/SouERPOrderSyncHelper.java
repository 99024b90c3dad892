/*
 * Reports whether orders sync through an ISC API by looking up, from cache, an enabled
 * isc_apic_by_sf record with one fixed number; any match returns true.
 */
package kd.scm.sou.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 寻源ISC api同步帮助类
 */
public class SouERPOrderSyncHelper {

    /**
     * 判断是否通过ISC api同步订单
     *
     * @return 是否使用isc
     */
    public static boolean syncOrderByISCAPI() {
        QFilter qFilter = new QFilter("number", "=", "KD_SRM_ORDER-XK-_ASYN_PUR-XKQJ-XKQY-API");
        qFilter.and("enable", "=", Boolean.TRUE);
        DynamicObject customApi = BusinessDataServiceHelper.loadSingleFromCache("isc_apic_by_sf", new QFilter[]{qFilter});
        return customApi != null;
    }

}
