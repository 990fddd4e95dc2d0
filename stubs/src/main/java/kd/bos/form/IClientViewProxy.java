// Stand-in for the host platform: actions sent to the browser (recorded by the view).
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);

    /** Recorded as the action "key.methodName" with the args. */
    default void invokeControlMethod(String key, String methodName, Object... args) { addAction(key + "." + methodName, args); }

    /** Recorded as the action "key.property" with the value. */
    default void setFieldProperty(String key, String property, Object value) { addAction(key + "." + property, value); }
}
