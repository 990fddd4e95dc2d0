// Stand-in for the host platform: the current user.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The user's theme: "color" is the theme colour of the bos_user record (null for an unknown user). */
    public static Map<String, Object> getUserThemeNumAndVerNew(long userId) {
        DynamicObject user = Store.get("bos_user", userId);
        Map<String, Object> m = new HashMap<>();
        m.put("color", user == null ? null : user.getString("theme"));
        return m;
    }
}
