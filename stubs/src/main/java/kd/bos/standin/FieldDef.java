// Stand-in for the host platform: a field definition (type word, reference, combo items, default, entry fields).
package kd.bos.standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldDef {
    public String name, type, ref, caption, column;
    public List<String> items;
    /** Display names of combo items given as {"value", "name"}, by value. */
    public Map<String, String> itemNames = new HashMap<>();
    /** The effective default of a new object (type default unless the file gives "default"). */
    public Object dflt;
    public boolean mustInput;
    /** Non-null for entries and sub-entries: the fields of a row. */
    public LinkedHashMap<String, FieldDef> entry;
    /** For an entry with a table of its own (raw SQL reads it): the table's name. */
    public String table;
}
