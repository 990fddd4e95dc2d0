// Stand-in for the host platform: the write-back-rule editor's own plug-in; keeps the stored write-back rule (botp_writebackrule) of the custom param ruleId in the page cache "rule", as {Id, Name}.
package kd.bos.standin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;

public class WriteBackRulePlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject rule = Store.get("botp_writebackrule", getView().getFormShowParameter().getCustomParam("ruleId"));
        if (rule != null) {
            Map<String, Object> m = new HashMap<>();
            m.put("Id", String.valueOf(rule.getPkValue()));
            m.put("Name", rule.getString("name"));
            getPageCache().put("rule", SerializationUtils.toJsonString(m));
        }
    }
}
