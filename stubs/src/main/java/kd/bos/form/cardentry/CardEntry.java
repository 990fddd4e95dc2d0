// Stand-in for the host platform: card entry; per-row custom properties and child visibility are recorded.
package kd.bos.form.cardentry;

import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    /** Each entry of the map is one child control's properties; read as controlState(key, "row:child"). */
    public void setCustomProperties(String key, int row, Map<String, Object> props) {
        for (Map.Entry<String, Object> e : props.entrySet()) {
            view.rowState(key, row, e.getKey(), e.getValue());
        }
    }
    public void setChildVisible(boolean visible, int row, String... childKeys) {
        for (String c : childKeys) {
            view.rowState(key, row, "visible:" + c, visible);
        }
    }
}
