package kd.scm.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 按参数集合查询单据的工具类
 * <p>
 * 参数集合的结构为 字段 -> {比较符 -> 值}，每个（字段，比较符，值）组成一个过滤条件，各条件之间为“并且”关系。
 */
public class ORMUtil {

    private static final String ALGO_KEY = ORMUtil.class.getName();

    /**
     * 按参数集合查询数据集
     *
     * @param entity 实体标识
     * @param selectFields 查询字段
     * @param params 字段 -> {比较符 -> 值}
     * @param orderBys 排序字段，可为空
     * @return 数据集，由调用方关闭
     */
    public static DataSet queryDataSet(String entity, String selectFields, Map<String, Map<String, Object>> params,
            String orderBys) {
        return QueryServiceHelper.queryDataSet(ALGO_KEY, entity, selectFields, buildFilters(params), orderBys);
    }

    /**
     * 按参数集合加载单据
     *
     * @param entity 实体标识
     * @param selectFields 加载字段
     * @param params 字段 -> {比较符 -> 值}
     * @return 单据数组，无数据时为空数组
     */
    public static DynamicObject[] load(String entity, String selectFields, Map<String, Map<String, Object>> params) {
        return BusinessDataServiceHelper.load(entity, selectFields, buildFilters(params));
    }

    /**
     * 按字段等值条件查询一条数据
     *
     * @param entity 实体标识
     * @param selectFields 查询字段
     * @param params 字段 -> 值（等于）
     * @return 第一条数据，无数据时为null
     */
    public static DynamicObject queryOneByPro(String entity, String selectFields, Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                filters.add(new QFilter(param.getKey(), "=", param.getValue()));
            }
        }
        return QueryServiceHelper.queryOne(entity, selectFields, filters.toArray(new QFilter[0]));
    }

    /**
     * 参数集合转换为过滤条件
     *
     * @param params 字段 -> {比较符 -> 值}
     * @return 过滤条件数组
     */
    private static QFilter[] buildFilters(Map<String, Map<String, Object>> params) {
        List<QFilter> filters = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, Map<String, Object>> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                for (Map.Entry<String, Object> condition : param.getValue().entrySet()) {
                    filters.add(new QFilter(param.getKey(), condition.getKey(), condition.getValue()));
                }
            }
        }
        return filters.toArray(new QFilter[0]);
    }
}
