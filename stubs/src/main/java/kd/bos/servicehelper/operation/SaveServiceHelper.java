package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.EntityStore;

/**
 * Stand-in for the host platform's save service: writes copies into {@link EntityStore}, giving
 * ids to the bills and entry rows that have none.
 */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            EntityStore.save(bill);
        }
        return dataEntities;
    }
}
