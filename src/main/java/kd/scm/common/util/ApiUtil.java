package kd.scm.common.util;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * ERP接口调用工具类：请求转为JSON文本发送给ERP，返回ERP的应答文本
 */
public class ApiUtil {

    private static final String CLOUD_ID = "erp";

    private static final String APP_ID = "gateway";

    private static final String SERVICE_NAME = "ErpGatewayService";

    /**
     * 查询ERP转换规则
     *
     * @param param 请求参数
     * @return ERP应答（JSON数组文本）
     */
    public static String botpQuery(Map<String, Object> param) {
        return invoke("botpQuery", param);
    }

    /**
     * 竞价单（定标单）生成ERP采购订单
     *
     * @param param 请求参数
     * @return ERP应答（JSON文本）
     */
    public static String souBidBillToOrder(Map<String, Object> param) {
        return invoke("souBidToOrder", param);
    }

    /**
     * 比价单生成ERP采购订单
     *
     * @param param 请求参数
     * @return ERP应答（JSON文本）
     */
    public static String souCompareToOrder(Map<String, Object> param) {
        return invoke("toOrder", param);
    }

    /**
     * 调用ERP接口
     *
     * @param methodName 接口方法
     * @param param 请求参数
     * @return 应答文本，无应答时为null
     */
    private static String invoke(String methodName, Map<String, Object> param) {
        String json = JacksonJsonUtil.toJson(param);
        Object answer = DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, SERVICE_NAME, methodName, json);
        return answer == null ? null : answer.toString();
    }
}
