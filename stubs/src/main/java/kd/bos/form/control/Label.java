// Stand-in for the host platform: Label control (text recorded as controlState(key, "text")).
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) { view.state(key, "text", text); }
}
