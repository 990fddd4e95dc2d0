// Stand-in for the host platform: a control of a form; records what the user sees into its view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.standin.View;

public class Control {
    protected String key;
    protected View view;
    protected final List<ClickListener> clickListeners = new ArrayList<>();

    /** Called by the stand-in view when it creates the control. */
    public void bind(String key, View view) {
        this.key = key;
        this.view = view;
    }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public IFormView getView() { return view; }
    public void setView(IFormView view) { this.view = (View) view; }
    public void addClickListener(ClickListener listener) { clickListeners.add(listener); }
    public List<ClickListener> getClickListeners() { return clickListeners; }
    public void setVisible(Boolean visible) { view.setVisible(visible, key); }
    public void setEnable(Boolean enabled) { view.setEnable(enabled, key); }
}
