// Stand-in for the host platform: reflection helpers.
package kd.bos.entity.plugin.support.util;

import java.lang.reflect.Method;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static void makeAccessible(Method method) {
        method.setAccessible(true);
    }
}
