// Stand-in for the host platform: an operation definition of an entity.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

public class OpDef {
    public String key, type, entry, name;
    /** The name per language when the definition gives it only in some languages; else null. */
    public java.util.Map<String, String> names;
    public List<String> plugins = new ArrayList<>();
}
