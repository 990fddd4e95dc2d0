// Stand-in for the host platform: the configuration of a form (its model type from the definition's formType).
package kd.bos.form;

public class FormConfig {
    private final String modelType;

    public FormConfig(String modelType) {
        this.modelType = modelType;
    }

    public String getModelType() { return modelType; }
}
