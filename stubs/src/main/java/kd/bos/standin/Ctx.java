// Stand-in for the host platform: sets the current request (user, org, language) that RequestContext reports.
package kd.bos.standin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;

public final class Ctx {
    private Ctx() {
    }

    /** Makes the user current; stores a bos_user record (number "user<id>", name "User <id>") when there is none. */
    public static void login(long userId) {
        if (Store.get("bos_user", userId) == null && Meta.type("bos_user") != null) {
            DynamicObject u = new DynamicObject(Meta.type("bos_user"));
            u.set("id", userId);
            u.set("number", "user" + userId);
            u.set("name", "User " + userId);
            Store.put(u);
        }
        RequestContext.get().setCurrUserId(userId);
    }

    public static long userId() {
        return RequestContext.get().getCurrUserId();
    }

    public static void org(long orgId) {
        RequestContext.get().setOrgId(orgId);
    }

    public static void lang(Lang lang) {
        RequestContext.get().setLang(lang);
    }

    public static void tenant(String tenantId) {
        RequestContext.get().setTenantId(tenantId);
    }

    /** Back to no user, no org, zh_CN, the stand-in tenant. */
    public static void reset() {
        RequestContext.get().setTenantId("standin");
        RequestContext.get().setCurrUserId(0L);
        RequestContext.get().setOrgId(0L);
        RequestContext.get().setLang(Lang.zh_CN);
    }
}
