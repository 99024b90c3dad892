/*
 * Answers whether the current user may view a target form in the organization that owns a given
 * source bill. The bill's org is queried by id, then checked with the permission service for the
 * view item.
 */
package kd.scm.sou.common;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.OrgUtil;

/**
 * 寻源单据权限工具类：当前用户在单据所属组织下的查看权
 */
public class SouPermUtil {

    private static final String SOU_APP_ID = "sou";

    /**
     * 当前用户在源单组织下是否有目标单据的查看权
     *
     * @param billId 源单id
     * @param sourceEntity 源单标识
     * @param targetEntity 目标单据标识
     * @param appId 目标单据所属应用
     * @return 有查看权返回true；源单不存在返回false
     */
    public static boolean hasBillViewRightForOrg(Long billId, String sourceEntity, String targetEntity, String appId) {
        // A null id, or an id that matches no bill, yields false rather than an exception.
        if (billId == null) {
            return false;
        }
        // Only the org field is fetched, since nothing else of the bill is needed.
        DynamicObject bill = QueryServiceHelper.queryOne(sourceEntity, "org",
                new QFilter[] {new QFilter("id", "=", billId)});
        if (bill == null) {
            return false;
        }
        long orgId = bill.getLong("org");
        // The check is made against the target entity, not against the source bill's entity.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), orgId, targetEntity,
                OrgUtil.VIEW);
    }

    /**
     * 当前用户在寻源单据组织下是否有目标表单的查看权
     *
     * @param billId 寻源单据id
     * @param sourceBillKey 寻源单据标识
     * @param targetFormId 目标表单标识
     * @return 有查看权返回true
     */
    public static boolean hasSouBillViewRightForOrg(Long billId, String sourceBillKey, String targetFormId) {
        // Fixes the application id to sou for sourcing bills.
        return hasBillViewRightForOrg(billId, sourceBillKey, targetFormId, SOU_APP_ID);
    }
}
