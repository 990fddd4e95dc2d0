/*
 * A mutable bean for one column, nested through children so that a grouped header forms a tree of
 * the same type; no method checks or converts a value.
 */
package kd.bd.gbs.plugin.largeboard.property;

import java.util.List;

/**
 * 表格组件的列定义：code 与 dataIndex 相同，分组表头只有 title 和 children
 */
public class PeportDesignerTableVOProp {

    /**
     * code is public and has a setter but no getter, so readers use the field directly.
     */
    public String code;

    private String name;
    private String dataIndex;
    private String title;
    /**
     * Boxed, so an unset ellipsis stays null instead of reading as false.
     */
    private Boolean ellipsis;
    private String width;
    private String align;
    /**
     * setChildren stores the caller's list as given, so later changes to that list show up in this
     * column.
     */
    private List<PeportDesignerTableVOProp> children;

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(String dataIndex) {
        this.dataIndex = dataIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getEllipsis() {
        return ellipsis;
    }

    public void setEllipsis(Boolean ellipsis) {
        this.ellipsis = ellipsis;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public List<PeportDesignerTableVOProp> getChildren() {
        return children;
    }

    public void setChildren(List<PeportDesignerTableVOProp> children) {
        this.children = children;
    }
}
