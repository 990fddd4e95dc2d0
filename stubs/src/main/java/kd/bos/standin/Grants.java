// Stand-in for the host platform: the permission grant table (user, app, entity, permission item, orgs) and admin users.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Grants {
    private static final List<Object[]> GRANTS = new ArrayList<>();
    private static final Set<Long> ADMINS = new HashSet<>();

    private Grants() {
    }

    /** Grants a permission item on an entity; no orgs means all orgs. A null appId / permItem matches any. */
    public static synchronized void grant(long userId, String appId, String entity, String permItem, Long... orgs) {
        GRANTS.add(new Object[]{userId, appId, entity, permItem, orgs == null ? new Long[0] : orgs});
    }

    public static synchronized void admin(long userId) {
        ADMINS.add(userId);
    }

    public static synchronized void reset() {
        GRANTS.clear();
        ADMINS.clear();
    }

    public static synchronized boolean isAdmin(long userId) {
        return ADMINS.contains(userId);
    }

    /** Whether a grant without orgs covers (user, app, entity, permItem); a null permItem asks for any item. */
    public static synchronized boolean hasAllOrgs(long userId, String appId, String entity, String permItem) {
        for (Object[] g : matching(userId, appId, entity, permItem)) {
            if (((Long[]) g[4]).length == 0) {
                return true;
            }
        }
        return false;
    }

    /** The orgs granted for (user, app, entity, permItem) by grants with orgs; a null permItem asks for any item. */
    public static synchronized List<Long> orgs(long userId, String appId, String entity, String permItem) {
        Set<Long> s = new LinkedHashSet<>();
        for (Object[] g : matching(userId, appId, entity, permItem)) {
            s.addAll(Arrays.asList((Long[]) g[4]));
        }
        return new ArrayList<>(s);
    }

    private static List<Object[]> matching(long userId, String appId, String entity, String permItem) {
        List<Object[]> l = new ArrayList<>();
        for (Object[] g : GRANTS) {
            if ((Long) g[0] == userId && any(g[1], appId) && any(g[2], entity) && any(g[3], permItem)) {
                l.add(g);
            }
        }
        return l;
    }

    private static boolean any(Object granted, String asked) {
        return granted == null || asked == null || granted.equals(asked);
    }
}
