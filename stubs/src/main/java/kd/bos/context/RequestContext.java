// Stand-in for the host platform: the current request (user, org, language); one per JVM, set through kd.bos.standin.Ctx.
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.standin.Store;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;
    private long orgId;
    private Lang lang = Lang.zh_CN;
    private String tenantId = "standin";
    private String client = "web";

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getClient() {
        return client;
    }

    /** The browser's User-Agent header: none in the stand-in's requests. */
    public String getUserAgent() {
        return null;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /** The name of the current user (bos_user), or null. */
    public String getUserName() {
        DynamicObject u = Store.get("bos_user", currUserId);
        return u == null ? null : u.getString("name");
    }
}
