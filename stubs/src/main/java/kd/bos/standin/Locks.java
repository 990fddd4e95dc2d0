// Stand-in for the host platform: the in-memory lock table behind DataMutex (group, entity and id, holding the user).
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;

public final class Locks {
    /** "group|entity|id" -> lock info (userid, opkey). */
    private static final Map<String, Map<String, String>> LOCKS = new HashMap<>();

    private Locks() { }

    public static synchronized void reset() { LOCKS.clear(); }

    /** Takes the lock for the current user; true when free or already held by that user. */
    public static synchronized boolean require(String id, String group, String entityKey, String opKey) {
        String user = String.valueOf(Ctx.userId());
        Map<String, String> held = LOCKS.get(group + "|" + entityKey + "|" + id);
        if (held != null) {
            return user.equals(held.get("userid"));
        }
        Map<String, String> info = new HashMap<>();
        info.put("userid", user);
        info.put("opkey", opKey);
        LOCKS.put(group + "|" + entityKey + "|" + id, info);
        return true;
    }

    /** Releases the current user's locks on the entity's id taken for opKey, in any group. */
    public static synchronized boolean release(String id, String entityKey, String opKey) {
        String user = String.valueOf(Ctx.userId());
        return LOCKS.entrySet().removeIf(e -> e.getKey().endsWith("|" + entityKey + "|" + id)
                && user.equals(e.getValue().get("userid")) && opKey.equals(e.getValue().get("opkey")));
    }

    /** Who holds the lock, or null. */
    public static synchronized Map<String, String> info(String id, String group, String entityKey) {
        Map<String, String> held = LOCKS.get(group + "|" + entityKey + "|" + id);
        return held == null ? null : new HashMap<>(held);
    }
}
