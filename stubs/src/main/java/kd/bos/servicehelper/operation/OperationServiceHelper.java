package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Stand-in for the host platform's operation service: only the save operations are known; they
 * save the bills with {@link SaveServiceHelper}.
 */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] bills,
            OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(operationKey) || "savebackend".equals(operationKey)) {
            SaveServiceHelper.save(bills);
            for (DynamicObject bill : bills) {
                result.getSuccessPkIds().add(bill.getPkValue());
            }
            result.setSuccess(true);
        } else {
            result.setMessage("operation not supported by the stand-in: " + operationKey + " on " + entity);
        }
        return result;
    }
}
