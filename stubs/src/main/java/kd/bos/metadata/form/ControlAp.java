// Stand-in for the host platform: the metadata of a control; createControl gives the map the client adds.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;

public abstract class ControlAp {
    private String id;
    private String key;
    private LocaleString name;
    private Tips ctlTips;

    public void setId(String id) { this.id = id; }
    public void setKey(String key) { this.key = key; }
    public void setName(LocaleString name) { this.name = name; }
    public void setCtlTips(Tips ctlTips) { this.ctlTips = ctlTips; }

    /** The control as the client gets it: type, id, key, name (text), tips and what the subclass adds. */
    public Map<String, Object> createControl() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", getClass().getSimpleName());
        m.put("id", id);
        m.put("key", key);
        if (name != null) {
            m.put("name", name.getLocaleValue());
        }
        if (ctlTips != null) {
            m.put("tips", ctlTips);
        }
        return m;
    }
}
