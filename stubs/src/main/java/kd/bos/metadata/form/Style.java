// Stand-in for the host platform: the style of a control's metadata.
package kd.bos.metadata.form;

public class Style {
    private Padding padding;

    public Padding getPadding() { return padding; }
    public void setPadding(Padding padding) { this.padding = padding; }
}
