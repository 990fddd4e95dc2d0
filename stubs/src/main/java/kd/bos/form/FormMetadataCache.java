// Stand-in for the host platform: form metadata from the stand-in definitions.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.EntityDef;
import kd.bos.standin.FormDef;
import kd.bos.standin.Meta;

public final class FormMetadataCache {
    private FormMetadataCache() {
    }

    /** The form's configuration, or null when no definition holds the form. */
    public static FormConfig getFormConfig(String formId) {
        FormDef f = Meta.form(formId);
        return f == null ? null : new FormConfig(f.formType);
    }

    /** The app of the form: its definition's "app", else the app of the entity it edits. */
    public static String getFormAppId(String formId) {
        JSONObject j = Meta.json(formId);
        if (j != null && j.getString("app") != null) {
            return j.getString("app");
        }
        FormDef f = Meta.form(formId);
        EntityDef e = f == null ? null : Meta.entity(f.entity);
        return e == null ? null : e.app;
    }
}
