// Stand-in for the host platform: Toolbar control with item clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Container {
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }
    public List<ItemClickListener> getItemClickListeners() { return itemClickListeners; }
}
