// Stand-in for the host platform: a container control (panel); controls added at run time are recorded as controlState(key, "items").
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Map<String, Object>> items = new ArrayList<>();

    /** The child controls (maps from ControlAp.createControl, or {key} for a defined control). */
    public List<Map<String, Object>> getItems() { return items; }

    public void addControls(List<Map<String, Object>> controls) {
        items.addAll(controls);
        view.state(key, "items", items);
    }

    public void insertControls(int index, List<Map<String, Object>> controls) {
        items.addAll(index, controls);
        view.state(key, "items", items);
    }
}
