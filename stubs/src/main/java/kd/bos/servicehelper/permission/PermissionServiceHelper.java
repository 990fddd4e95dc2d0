// Stand-in for the host platform: permission checks against the stand-in grant table (kd.bos.standin.Grants).
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.Grants;
import kd.bos.standin.Store;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean isAdminUser(long userId) {
        return Grants.isAdmin(userId);
    }

    /** 1 when the user holds the permission item in all of the orgs (an admin holds all), else 0. */
    public static int checkPermission(long userId, String dimType, List<Long> orgIds, String appId, String entityNum, String permItemId) {
        HasPermOrgResult r = getAllPermOrgs(userId, appId, entityNum, permItemId);
        return r.hasAllOrgPerm() || !r.getHasPermOrgs().isEmpty() && r.getHasPermOrgs().containsAll(orgIds) ? 1 : 0;
    }

    /** The orgs where the user holds the permission item; all orgs for an admin or a grant without orgs. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        boolean all = Grants.isAdmin(userId) || Grants.hasAllOrgs(userId, appId, entityNum, permItemId);
        return new HasPermOrgResult(all, Grants.orgs(userId, appId, entityNum, permItemId));
    }

    /** Whether the user holds the permission item on the entity in some org (always for an admin). */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult r = getAllPermOrgs(userId, appId, entityNum, permItemId);
        return r.hasAllOrgPerm() || !r.getHasPermOrgs().isEmpty();
    }

    /** The name of a permission item (perm_permitem), or null. */
    public static String getPermItemNameById(String permItemId) {
        DynamicObject item = Store.get("perm_permitem", permItemId);
        return item == null ? null : item.getString("name");
    }
}
