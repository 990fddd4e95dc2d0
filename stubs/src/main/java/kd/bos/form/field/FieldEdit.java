// Stand-in for the host platform: a field control (must-input recorded per key).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) { view.mustInput(key, mustInput); }
    public String getFieldKey() { return key; }
    /** Shows or hides the named field's column. */
    public void setVisible(String fieldKey, boolean visible) { view.setVisible(visible, fieldKey); }
}
