package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * ERP接口配置工具类：判断是否配置了启用的ERP连接
 */
public class ApiConfigUtil {

    private static final String API_CONFIG = "pbd_apiconfig";

    /**
     * 是否配置了启用的XK类型ERP连接
     *
     * @return 有启用的XK连接返回true
     */
    public static boolean hasXKScmConfig() {
        return hasEnableConfig("XK");
    }

    /**
     * 是否配置了启用的CQ类型ERP连接
     *
     * @return 有启用的CQ连接返回true
     */
    public static boolean hasCQScmConfig() {
        return hasEnableConfig("CQ");
    }

    /**
     * 按类型查询启用的接口配置
     *
     * @param type 连接类型
     * @return 存在返回true
     */
    private static boolean hasEnableConfig(String type) {
        // "1" matches an enabled flag stored as "1" or as true.
        QFilter[] filters = new QFilter[] {new QFilter("type", "=", type), new QFilter("enable", "=", "1")};
        return QueryServiceHelper.queryOne(API_CONFIG, "id", filters) != null;
    }
}
