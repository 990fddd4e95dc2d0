// Stand-in for the host platform: inline style of a shown form (not rendered).
package kd.bos.form;

public class StyleCss {
    private String width;
    private String height;

    public void setWidth(String width) { this.width = width; }
    public void setHeight(String height) { this.height = height; }
}
