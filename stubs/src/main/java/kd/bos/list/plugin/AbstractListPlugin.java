// Stand-in for the host platform: base class of list plug-ins.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    /** The items of the list's own toolbar (toolbarap) reach every list plug-in, as on the host's list. */
    @Override
    public void registerListener(EventObject e) {
        Control toolbar = getView().getControl("toolbarap");
        if (toolbar instanceof Toolbar) {
            ((Toolbar) toolbar).addItemClickListener(this);
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return getView() instanceof ListView ? ((ListView) getView()).getSelectedRows() : new ListSelectedRowCollection();
    }

    public void setFilter(SetFilterEvent e) { }
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) { }
    public void afterQueryOfExport(AfterQueryOfExportEvent e) { }
    public void packageData(PackageDataEvent e) { }
}
