// Stand-in for the host platform: Html control (content recorded as controlState(key, "html")).
package kd.bos.form.control;

public class Html extends Control {
    public void setConent(String content) { view.state(key, "html", content); }
}
