// Stand-in for the host platform: a click on a control (source = the control).
package kd.bos.form.control.events;

import java.util.EventObject;

public class ClickEvent extends EventObject {
    public ClickEvent(Object source) { super(source); }
}
