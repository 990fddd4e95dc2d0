// Stand-in for the host platform: form configurations from the stand-in definitions.
package kd.bos.form;

import kd.bos.standin.EntityDef;
import kd.bos.standin.FormDef;
import kd.bos.standin.Meta;

public final class FormMetadataCache {
    private FormMetadataCache() { }

    /** The form's configuration (its app is the definition's "app", else that of the entity it edits); null when undefined. */
    public static FormConfig getFormConfig(String formId) {
        FormDef f = Meta.form(formId);
        if (f == null) {
            return null;
        }
        EntityDef e = Meta.entity(f.entity);
        FormConfig c = new FormConfig();
        c.setEntityTypeId(f.entity);
        c.setBizAppNumber(Meta.json(formId).getString("app") != null ? Meta.json(formId).getString("app") : e == null ? null : e.app);
        c.setModelType(f.formType);
        return c;
    }

    /** The app of the form, as in its configuration. */
    public static String getFormAppId(String formId) {
        FormConfig c = getFormConfig(formId);
        return c == null ? null : c.getBizAppNumber();
    }
}
