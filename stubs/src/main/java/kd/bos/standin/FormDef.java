// Stand-in for the host platform: a form definition (form id, edited entity, plug-ins, control types).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormDef {
    public String formId, formType, entity, listForm;
    /** A list form: the class of its export task (kd.bos.mvc.export.ExportDataTask when none). */
    public String exportTask;
    public List<String> plugins = new ArrayList<>(), listPlugins = new ArrayList<>();
    public Map<String, String> controls = new LinkedHashMap<>();
}
