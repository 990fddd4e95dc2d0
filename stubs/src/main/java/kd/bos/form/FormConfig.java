// Stand-in for the host platform: the configuration of a form, read from its definition (kd.bos.form.FormMetadataCache).
package kd.bos.form;

public class FormConfig {
    private String bizAppNumber;
    private String entityTypeId;
    private String modelType;

    public String getBizAppNumber() { return bizAppNumber; }
    public void setBizAppNumber(String bizAppNumber) { this.bizAppNumber = bizAppNumber; }
    /** The entity the form edits. */
    public String getEntityTypeId() { return entityTypeId; }
    public void setEntityTypeId(String entityTypeId) { this.entityTypeId = entityTypeId; }
    /** The definition's formType ("bill", "report", ...). */
    public String getModelType() { return modelType; }
    public void setModelType(String modelType) { this.modelType = modelType; }
}
