// Stand-in for the host platform: progress bar (percent recorded as controlState(key, "percent")).
package kd.bos.form.control;

public class ProgressBar extends Control {
    public void setPercent(int percent) { view.state(key, "percent", percent); }
}
