package outside.pm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Replaces the purchase-management service {@code scmc/pm/PmSupColService}, which is outside this
 * application: it sets the bid status of purchase applications in the stand-in store.
 */
public class PmSupColService {

    /** {@code param}: {"ids": List of bill ids, "status": the bid status}. */
    public void upApplyBidStatus(Map<String, Object> param) {
        List<?> ids = (List<?>) param.get("ids");
        DynamicObject[] bills = BusinessDataServiceHelper.load("pm_purapplybill", "id,bidstatus",
                new QFilter[] {new QFilter("id", "in", ids)});
        for (DynamicObject bill : bills) {
            bill.set("bidstatus", param.get("status"));
        }
        SaveServiceHelper.save(bills);
    }
}
