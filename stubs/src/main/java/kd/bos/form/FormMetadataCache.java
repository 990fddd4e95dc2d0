// Stand-in for the host platform: form metadata from the stand-in definitions.
package kd.bos.form;

import kd.bos.standin.FormDef;
import kd.bos.standin.Meta;

public final class FormMetadataCache {
    private FormMetadataCache() { }

    /** The form's config: its entity is the form's entity, or the form number itself when that names an entity. */
    public static FormConfig getFormConfig(String formNumber) {
        FormDef def = Meta.form(formNumber);
        return new FormConfig(def != null && def.entity != null ? def.entity : Meta.entity(formNumber) != null ? formNumber : null);
    }
}
