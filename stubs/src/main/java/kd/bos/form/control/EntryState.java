// Stand-in for the host platform: the client state of an entry grid (its focused row).
package kd.bos.form.control;

public class EntryState {
    private final int focusRow;

    public EntryState(int focusRow) { this.focusRow = focusRow; }
    public int getFocusRow() { return focusRow; }
}
