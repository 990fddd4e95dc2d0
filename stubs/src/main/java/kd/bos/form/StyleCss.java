// Stand-in for the host platform: inline style of a shown form (not rendered).
package kd.bos.form;

public class StyleCss {
}
