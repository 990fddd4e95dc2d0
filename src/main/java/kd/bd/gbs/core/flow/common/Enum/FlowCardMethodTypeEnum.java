package kd.bd.gbs.core.flow.common.Enum;

/**
 * Methods the server calls on the flow graph control; getMethod() is the name the control receives.
 */
public enum FlowCardMethodTypeEnum {
    INITGRAPH("initGraph"), SAVEGRAPH("saveGraph"), CANCELEDIT("cancelEdit"), OPENF7("openF7"), OPENF7ICON("openF7Icon");

    private final String method;

    FlowCardMethodTypeEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
