package kd.bd.gbs.core.flow.common.Enum;

/**
 * What a flow node opens. APP opens an app menu and LINK a URL; the others open a form of the given
 * bos_formmeta model type: BILL and BASEDATA as a list, REPORT as a report, OTHER as a form.
 */
public enum FlowCardJumpTypeEnum {
    APP("app", null), LINK("link", null), BILL("bill", "bill"), BASEDATA("basedata", "base"), REPORT("report", "report"),
    OTHER("other", "dynamic");

    private final String jumpType;
    private final String modelType;

    FlowCardJumpTypeEnum(String jumpType, String modelType) {
        this.jumpType = jumpType;
        this.modelType = modelType;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getModelType() {
        return modelType;
    }
}
