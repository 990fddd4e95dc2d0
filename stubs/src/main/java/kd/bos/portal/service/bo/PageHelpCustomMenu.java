// Stand-in for the host platform: one entry of the page-help menu.
package kd.bos.portal.service.bo;

public class PageHelpCustomMenu {
    private String name;
    private String key;
    private String icon;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
}
