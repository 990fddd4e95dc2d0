// Stand-in for the host platform: split container (a hidden panel is recorded as controlState(key, "hidden:<direction>")).
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class SplitContainer extends Container {
    /** Hides the panel on that side (the flag is not modelled). */
    public void hidePanel(SplitDirection direction, boolean flag) {
        view.state(key, "hidden:" + direction, Boolean.TRUE);
    }
}
