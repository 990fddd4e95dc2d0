// Stand-in for the host platform: the configuration of a form, read from its definition (kd.bos.form.FormMetadataCache).
package kd.bos.form;

public class FormConfig {
    private String bizAppNumber;
    private String modelType;

    public String getBizAppNumber() { return bizAppNumber; }
    public void setBizAppNumber(String bizAppNumber) { this.bizAppNumber = bizAppNumber; }
    /** The definition's formType ("bill", "report", ...). */
    public String getModelType() { return modelType; }
    public void setModelType(String modelType) { this.modelType = modelType; }
}
