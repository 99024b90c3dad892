package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's base-data service. The stand-in has no base-data control, so
 * the filter passes every row ({@code 1 = 1}: the query engine reads an all-digit path as that
 * number).
 */
public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("1", "=", 1L);
    }
}
