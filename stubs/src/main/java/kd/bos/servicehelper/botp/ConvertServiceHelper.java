/*
 * Builds one target bill for all selected rows, copying same-named fields and saving it itself;
 * the platform's push instead maps fields by the configured conversion rule, may split into
 * several target bills and does not save them, which pushAndSave does.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.EntityStore;

/**
 * Stand-in for the host platform's push-down: a plain conversion making one target bill with one
 * entry row per selected source row (same-named fields copied), recording the links, calling the
 * service named in the custom param {@code invokebizservice} and saving the bill.
 */
public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String source = args.getSourceEntityNumber();
        String target = args.getTargetEntityNumber();
        DynamicObject firstBill = null;
        List<Object[]> sourceRows = new ArrayList<>(); // {bill, entry key, row}
        for (ListSelectedRow selected : args.getSelectedRows()) {
            List<DynamicObject> bills = EntityStore.load(source,
                    new QFilter[] {new QFilter("id", "=", selected.getPrimaryKeyValue())});
            if (bills.isEmpty()) {
                return fail(result, "source bill not found: " + source + " " + selected.getPrimaryKeyValue());
            }
            DynamicObject bill = bills.get(0);
            firstBill = firstBill == null ? bill : firstBill;
            Object entryPk = selected.getEntryPrimaryKeyValue();
            boolean wholeBill = entryPk == null || entryPk instanceof Number && ((Number) entryPk).longValue() == 0;
            int before = sourceRows.size();
            for (Map.Entry<String, Object> e : bill.getValueMap().entrySet()) {
                if (e.getValue() instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                        if (wholeBill || Integer.valueOf(0).equals(QFilter.compare(row.getPkValue(), entryPk))) {
                            sourceRows.add(new Object[] {bill, e.getKey(), row});
                        }
                    }
                }
            }
            if (!wholeBill && sourceRows.size() == before) {
                return fail(result, "source row not found: " + source + " " + bill.getPkValue() + " " + entryPk);
            }
        }
        if (firstBill == null) {
            return fail(result, "no rows selected");
        }
        DynamicObject targetBill = BusinessDataServiceHelper.newDynamicObject(target);
        copyFields(firstBill, targetBill);
        List<DynamicObject> targetRows = new ArrayList<>();
        for (Object[] sourceRow : sourceRows) {
            DynamicObject row = targetBill.getDynamicObjectCollection((String) sourceRow[1]).addNew();
            copyFields((DynamicObject) sourceRow[2], row);
            targetRows.add(row);
        }
        EntityStore.giveIds(targetBill);
        long targetId = ((Number) targetBill.getPkValue()).longValue();
        for (int i = 0; i < sourceRows.size(); i++) {
            DynamicObject bill = (DynamicObject) sourceRows.get(i)[0];
            DynamicObject row = (DynamicObject) sourceRows.get(i)[2];
            BFTrackerServiceHelper.saveLink(source, bill.getLong("id"), row.getLong("id"), target, targetId,
                    targetRows.get(i).getLong("id"));
        }
        String service = args.getCustomParams().get("invokebizservice");
        if (service != null && service.split(",").length == 4) {
            String[] parts = service.split(",");
            DispatchServiceHelper.invokeBizService(parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3].trim(),
                    new DynamicObject[] {targetBill}, args.getCustomParams());
        }
        EntityStore.save(targetBill);
        result.setSuccess(true);
        return result;
    }

    /** Copies the same-named fields, leaving out the id and entries. */
    private static void copyFields(DynamicObject source, DynamicObject target) {
        source.getValueMap().forEach((name, value) -> {
            if (!"id".equals(name) && !(value instanceof DynamicObjectCollection)) {
                target.set(name, value);
            }
        });
    }

    private static ConvertOperationResult fail(ConvertOperationResult result, String message) {
        result.setSuccess(false);
        result.setMessage(message);
        return result;
    }
}
