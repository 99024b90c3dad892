package kd.scm.sou.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.JacksonJsonUtil;
import outside.erp.ErpGatewayService;

/**
 * Starts every test on an empty host stand-in, with user 1 signed in, and makes bills for it.
 */
public abstract class StandInTest {

    protected static final long USER = 1L;

    @Before
    public void resetStandIn() {
        EntityStore.reset();
        BFTrackerServiceHelper.reset();
        PermissionServiceHelper.reset();
        MetadataDao.reset();
        ErpGatewayService.reset();
        RequestContext.get().setCurrUserId(USER);
    }

    /** A new bill of that entity with the id and the given field/value pairs (not saved). */
    protected static DynamicObject bill(String entity, long id, Object... fieldValues) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("id", id);
        return with(bill, fieldValues);
    }

    /** A new row of that entry of the bill with the given field/value pairs. */
    protected static DynamicObject row(DynamicObject bill, String entryKey, Object... fieldValues) {
        return with(bill.getDynamicObjectCollection(entryKey).addNew(), fieldValues);
    }

    protected static DynamicObject with(DynamicObject object, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return object;
    }

    protected static DynamicObject[] save(DynamicObject... bills) {
        SaveServiceHelper.save(bills);
        return bills;
    }

    /** The message host's event source: the bills' JSON, each with its pk as business key. */
    protected static String source(DynamicObject... bills) {
        List<Map<String, Object>> array = new ArrayList<>();
        for (DynamicObject bill : bills) {
            Map<String, Object> json = JacksonJsonUtil.fromJson(SerializationUtils.toJsonString(bill), Map.class);
            json.put("businesskey", String.valueOf(bill.getPkValue()));
            array.add(json);
        }
        return JacksonJsonUtil.toJson(array);
    }
}
