// Stand-in for the host platform: calls another app's service; the stand-in's services are kd.bos.standin.apps.<Service> classes.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    /** Calls method (by name and argument count) of the stand-in service kd.bos.standin.apps.<ServiceName>. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object[] args = params == null ? new Object[0] : params;
        // cloudId and appId only go into the error texts here, so the service class comes from
        // serviceName alone; the real helper uses them to find the service of that cloud and app.
        String cls = "kd.bos.standin.apps." + Character.toUpperCase(serviceName.charAt(0)) + serviceName.substring(1);
        Object service = SERVICES.computeIfAbsent(cls, c -> {
            try {
                return Class.forName(c).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No stand-in service " + cloudId + "/" + appId + "/" + serviceName, e);
            }
        });
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No method " + methodName + " in stand-in service " + cloudId + "/" + appId + "/" + serviceName);
    }

    /** Calls a platform app's service, found the same way as invokeBizService. */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        return invokeBizService("bos", appId, serviceName, methodName, params);
    }
}
