// Stand-in for the host platform: a custom (front-end) control; the data sent to it is recorded as controlState(key, "data").
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    public void setData(Object data) { view.state(key, "data", data); }
}
