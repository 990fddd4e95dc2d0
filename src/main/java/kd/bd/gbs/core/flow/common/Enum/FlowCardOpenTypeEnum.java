package kd.bd.gbs.core.flow.common.Enum;

/**
 * How the flow graph control shows a graph: new, editable or read-only.
 */
public enum FlowCardOpenTypeEnum {
    NEW("new"), EDIT("edit"), VIEW("view");

    private final String openType;

    FlowCardOpenTypeEnum(String openType) {
        this.openType = openType;
    }

    public String getOpenType() {
        return openType;
    }
}
