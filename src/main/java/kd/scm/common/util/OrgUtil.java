/*
 * Looks up every organization in which the user of the current request holds the view permission
 * on a given entity.
 */
package kd.scm.common.util;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 组织权限工具类
 */
public class OrgUtil {

    /**
     * 查看权限项
     */
    public static final String VIEW = "view";

    /**
     * 取当前用户对实体有查看权的全部组织
     *
     * @param entity 实体标识
     * @return 组织id集合（可修改）
     */
    public static List<Long> getAllPurViewPermissionOrgs(String entity) {
        // The user id comes from the request context, so the same entity gives different results
        // for different callers.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), entity, VIEW);
    }
}
