// Stand-in for the host platform: the portal's menu mode, the current user's "tilemenu" setting (bos_user).
package kd.bos.portal.service.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Ctx;
import kd.bos.standin.Store;

public final class MenuModeFactory {
    private MenuModeFactory() { }

    public static boolean tileMenuModeEnable() {
        DynamicObject user = Store.get("bos_user", Ctx.userId());
        return user != null && user.getBoolean("tilemenu");
    }
}
