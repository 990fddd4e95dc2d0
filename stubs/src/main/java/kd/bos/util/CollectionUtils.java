// Stand-in for the host platform: collection helpers.
package kd.bos.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() { }

    public static boolean isNotEmpty(Collection<?> c) { return c != null && !c.isEmpty(); }
}
