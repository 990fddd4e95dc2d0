// Stand-in for the host platform: the config of a form (the entity it edits).
package kd.bos.form;

public class FormConfig {
    private final String entityTypeId;

    public FormConfig(String entityTypeId) { this.entityTypeId = entityTypeId; }
    public String getEntityTypeId() { return entityTypeId; }
}
