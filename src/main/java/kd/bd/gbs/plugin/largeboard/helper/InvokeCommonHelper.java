/*
 * Calls a method on an IDataSnapExecute plugin by name through reflection. getMethod finds the
 * method on the plugin's class or on the nearest superclass that declares it, and the result is
 * cast to whatever type the caller expects.
 */
package kd.bd.gbs.plugin.largeboard.helper;

import java.lang.reflect.Method;

import kd.bd.gbs.plugin.largeboard.api.IDataSnapExecute;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.exception.KDException;
import kd.bos.util.ExceptionUtils;

public class InvokeCommonHelper {
	
	public static final String BTN_REFRESH = "btnrefresh";

	public static final String QUERY = "47150e89000000ac";
	
	
	/**
	 * 方法通用反射工具
	 */
	public static<T> T invokeMethod(IDataSnapExecute pluginInstance, String methodName, Object... args) {
	    T result = null;
	    try {
	        Class<? extends IDataSnapExecute> pluginClass = pluginInstance.getClass();
	        // Matches by name only, so the arguments must fit the first same-named method found;
	        // when nothing matches, null is returned without calling anything.
	        Method method = getMethod(pluginClass, methodName);
	        if (method != null) {
	            ReflectionUtils.makeAccessible(method);
	            // The cast is unchecked, so a wrong expected type fails at the caller's
	            // assignment, not here.
	            result = (T)method.invoke(pluginInstance, args);
	        }
	        return result;
	    } catch (Exception e) {
	        // Any failure, including an exception thrown inside the invoked method, is rethrown as
	        // a KDException carrying the stack trace text.
	        throw new KDException(ExceptionUtils.getExceptionStackTraceMessage(e));
	    }
	}
	
	/** 按方法名在类及其父类中查找声明的方法 */
	public static Method getMethod(Class<?> clazz, String methodName) {
        Method method = null;
        if (null == clazz || EmptyUtil.isEmpty(methodName)) {
            return method;
        }
        Method[] declaredMethods = clazz.getDeclaredMethods();
        for (Method declaredMethod : declaredMethods) {
            if (methodName.equals(declaredMethod.getName())) {
                method = declaredMethod;
                break;
            }
        }
        if (method == null) {
            // The recursion climbs through superclasses and ends with null once it passes Object,
            // whose superclass is null; interfaces are not searched.
            method = getMethod(clazz.getSuperclass(), methodName);
        }
        return method;
    }
}
