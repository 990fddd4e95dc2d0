// Stand-in for the host platform: permission checks against the stand-in grant table (kd.bos.standin.Grants).
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.Grants;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean isAdminUser(long userId) {
        return Grants.isAdmin(userId);
    }

    /** 1 when the user holds the permission item in all of the orgs (an admin holds all), else 0. */
    public static int checkPermission(long userId, String dimType, List<Long> orgIds, String appId, String entityNum, String permItemId) {
        List<Long> granted = Grants.orgs(userId, appId, entityNum, permItemId);
        boolean all = Grants.isAdmin(userId) || Grants.hasAllOrgs(userId, appId, entityNum, permItemId);
        return all || !granted.isEmpty() && granted.containsAll(orgIds) ? 1 : 0;
    }

    /** The orgs where the user holds the permission item; all orgs for an admin or a grant without orgs. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        boolean all = Grants.isAdmin(userId) || Grants.hasAllOrgs(userId, appId, entityNum, permItemId);
        return new HasPermOrgResult(all, Grants.orgs(userId, appId, entityNum, permItemId));
    }
}
