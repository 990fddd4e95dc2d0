// Stand-in for the host platform: combo field control (items recorded; read with View.comboItems).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) { view.state(key, "comboItems", new ArrayList<>(items)); }
}
