// Stand-in for the host platform: the convert-rule editor's own plug-in; keeps the stored convert rules (botp_crlist) from the custom param source to target in the page cache "Rules", as the rule tree {children: {id: {name}}}.
package kd.bos.standin;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public class ConvertRuleTreePlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter p = getView().getFormShowParameter();
        QFilter f = new QFilter("source", "=", p.getCustomParam("source")).and("target", "=", p.getCustomParam("target"));
        Map<String, Object> rules = new HashMap<>();
        for (DynamicObject r : Store.select("botp_crlist", f.toArray())) {
            rules.put(String.valueOf(r.getPkValue()), Collections.singletonMap("name", r.getString("name")));
        }
        getPageCache().put("Rules", SerializationUtils.toJsonString(Collections.singletonMap("children", rules)));
    }
}
