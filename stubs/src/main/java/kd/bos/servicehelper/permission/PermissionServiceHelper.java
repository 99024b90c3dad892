package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's permission service: it answers from the grants (user, org,
 * entity, permission item) a caller records.
 */
public class PermissionServiceHelper {

    private static final List<Object[]> GRANTS = new ArrayList<>();

    public static synchronized void grant(long userId, long orgId, String entity, String permItem) {
        GRANTS.add(new Object[] {userId, orgId, entity, permItem});
    }

    public static synchronized void reset() {
        GRANTS.clear();
    }

    /**
     * Answers only from grants recorded by grant, unlike the platform service, which reads the
     * permissions assigned in the system.
     */
    public static synchronized boolean checkPermission(long userId, long orgId, String entity, String permItem) {
        return getAllPermOrgs(userId, entity, permItem).contains(orgId);
    }

    public static synchronized List<Long> getAllPermOrgs(long userId, String entity, String permItem) {
        List<Long> orgs = new ArrayList<>();
        for (Object[] grant : GRANTS) {
            if (grant[0].equals(userId) && String.valueOf(entity).equals(String.valueOf(grant[2]))
                    && String.valueOf(permItem).equals(String.valueOf(grant[3])) && !orgs.contains(grant[1])) {
                orgs.add((Long) grant[1]);
            }
        }
        return orgs;
    }
}
