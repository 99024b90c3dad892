/*
 * Runs the savebackend operation on the given bills with rights checks, warnings and interaction
 * skipped, the modify date left unchanged and strict mode off, then returns the platform's
 * operation result.
 */
package kd.scm.sou.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 单据操作执行Helper类
 */
public class OperateExecuteHelper {

    /**
     * 后台触发保存操作(无权限控制)
     * 
     * @param entity 单据标识
     * @param bills 保存单据对象，DynamicObject[]类型
     * @return 操作结果
     */
    public static OperationResult triggerSaveBackendIgnoreRights(String entity, DynamicObject[] bills) {
        // A new option is created on each call, so these flags are not shared between calls.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");// 无需判断权限
        option.setVariableValue("ignorewarn", "true");// 忽略警告
        option.setVariableValue("ignoreinteraction", "true");// 忽略交互
        option.setVariableValue("updateModifyDate", "false");// 不更新修改时间
        option.setVariableValue("isStrict", "false");// 非严格模式
        return OperationServiceHelper.executeOperate("savebackend", entity, bills, option);
    }

}
