// Stand-in for the host platform: a list column whose cells a plug-in fills with template text (packageData).
package kd.bos.list;

public class TemplateTextListColumn extends ListColumn {
    private ListColumnContext context;

    public void setContext(ListColumnContext context) { this.context = context; }
}
