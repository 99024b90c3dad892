/*
 * Finds the enabled admin users of the given business partners with one pur_supuser query.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 供应客商工具类
 */
public class BizPartnerUtil {

    /**
     * 获取供应客商下已启用的管理员
     *
     * @param bizPartnerIds 供应客商id
     * @return 管理员用户id
     */
    public static List<Long> getEnableAdminSupUserIdsByBizPartner(Set<Long> bizPartnerIds) {
        // Null or empty input returns a new empty list without querying.
        if (bizPartnerIds == null || bizPartnerIds.isEmpty()) {
            return new ArrayList<>();
        }
        QFilter qFilter = new QFilter("bizpartner", "in", bizPartnerIds).and("isadmin", "=", "1").and("enable", "=", "1");
        // distinct drops a user who is admin for several of the partners, keeping the first
        // occurrence.
        return QueryServiceHelper.query("pur_supuser", "user", qFilter.toArray()).stream()
                .map(supUser -> supUser.getLong("user")).distinct().collect(Collectors.toList());
    }
}
