// Stand-in for the host platform: permission checks against the stand-in grant table (kd.bos.standin.Grants).
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.Grants;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean isAdminUser(long userId) {
        return Grants.isAdmin(userId);
    }

    /** The orgs where the user holds the permission item; all orgs for an admin or a grant without orgs. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        boolean all = Grants.isAdmin(userId) || Grants.hasAllOrgs(userId, appId, entityNum, permItemId);
        return new HasPermOrgResult(all, Grants.orgs(userId, appId, entityNum, permItemId));
    }
}
