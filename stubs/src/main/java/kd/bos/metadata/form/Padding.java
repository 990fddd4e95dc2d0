// Stand-in for the host platform: the padding of a style.
package kd.bos.metadata.form;

public class Padding {
    private String left;

    public String getLeft() { return left; }
    public void setLeft(String left) { this.left = left; }
}
