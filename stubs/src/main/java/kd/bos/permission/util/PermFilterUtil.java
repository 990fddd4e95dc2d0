// Stand-in for the host platform: the data-permission filter of the current user from the stand-in grant table.
package kd.bos.permission.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Grants;
import kd.bos.standin.Meta;

public final class PermFilterUtil {
    private PermFilterUtil() {
    }

    /**
     * Empty (no restriction) for an admin or a user with an all-org grant on the entity. Otherwise one filter: the bill's
     * org field in the granted orgs, or no bill at all when nothing is granted or the entity has no org field.
     */
    public static List<QFilter> getPermAndBdCtrlFilter(String appId, String entityNum, Map<String, Object> params) {
        long user = RequestContext.get().getCurrUserId();
        List<QFilter> l = new ArrayList<>();
        if (Grants.isAdmin(user) || Grants.hasAllOrgs(user, appId, entityNum, null)) {
            return l;
        }
        List<Long> orgs = Grants.orgs(user, appId, entityNum, null);
        String orgField = null;
        MainEntityType t = Meta.type(entityNum);
        for (IDataEntityProperty p : t == null ? new ArrayList<IDataEntityProperty>() : t.getProperties()) {
            if (p instanceof BasedataProp && ("org".equals(p.getName()) || "bos_org".equals(((BasedataProp) p).getBaseEntityId()))) {
                orgField = p.getName();
                break;
            }
        }
        l.add(orgs.isEmpty() || orgField == null ? new QFilter("id", "in", new ArrayList<>()) : new QFilter(orgField, "in", orgs));
        return l;
    }
}
