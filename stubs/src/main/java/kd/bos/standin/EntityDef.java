// Stand-in for the host platform: an entity definition read from metadata/<key>.json.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EntityDef {
    public String key, name, type, table, masterid, parent, app;
    public LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<>();
    public LinkedHashMap<String, OpDef> operations = new LinkedHashMap<>();
    /** Text fields that the table keeps in its _L (language) table as well, like the multi-language fields. */
    public List<String> langFields = new ArrayList<>();
}
