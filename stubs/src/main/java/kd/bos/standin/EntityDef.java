// Stand-in for the host platform: an entity definition read from metadata/<key>.json.
package kd.bos.standin;

import java.util.LinkedHashMap;

public class EntityDef {
    public String key, name, type, table, masterid, parent, app;
    public LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<>();
    public LinkedHashMap<String, OpDef> operations = new LinkedHashMap<>();
}
