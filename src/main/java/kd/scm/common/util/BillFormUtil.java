package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 表单打开参数组装工具类
 */
public class BillFormUtil {

    /**
     * 组装动态表单打开参数
     *
     * @param formId 表单标识
     * @param customParams 自定义参数
     * @param cb 关闭回调，可为空
     * @param showType 打开方式
     * @return 表单打开参数
     */
    public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> customParams,
            CloseCallBack cb, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        fill(parameter, customParams, cb, showType);
        return parameter;
    }

    /**
     * 组装单据打开参数
     *
     * @param entity 单据标识
     * @param showType 打开方式
     * @param status 单据状态
     * @param pkId 单据主键
     * @param customParams 自定义参数
     * @param cb 关闭回调，可为空
     * @return 单据打开参数
     */
    public static BillShowParameter assembleShowBillFormParam(String entity, ShowType showType,
            OperationStatus status, Long pkId, Map<String, Object> customParams, CloseCallBack cb) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entity);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        fill(parameter, customParams, cb, showType);
        return parameter;
    }

    private static void fill(FormShowParameter parameter, Map<String, Object> customParams, CloseCallBack cb,
            ShowType showType) {
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        if (cb != null) {
            parameter.setCloseCallBack(cb);
        }
        parameter.getOpenStyle().setShowType(showType);
    }
}
