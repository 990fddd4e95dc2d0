// Stand-in for the host platform: open style of a shown form.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.Default;
    private StyleCss inlineStyleCss;
    private String targetKey;

    public void setShowType(ShowType showType) { this.showType = showType; }
    public void setInlineStyleCss(StyleCss css) { this.inlineStyleCss = css; }
    public void setTargetKey(String targetKey) { this.targetKey = targetKey; }
    public ShowType getShowType() { return showType; }
    public String getTargetKey() { return targetKey; }
}
