// Stand-in for the host platform: the list control of a list view (its column and cell listeners; ListView.cells draws it).
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.form.control.Control;
import kd.bos.list.events.CreateListColumnsListener;

public class BillList extends Control {
    private final List<CreateListColumnsListener> columnsListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();

    public void addCreateListColumnsListener(CreateListColumnsListener l) { columnsListeners.add(l); }
    public List<CreateListColumnsListener> getCreateListColumnsListeners() { return columnsListeners; }
    public void addPackageDataListener(PackageDataListener l) { packageDataListeners.add(l); }
    public List<PackageDataListener> getPackageDataListeners() { return packageDataListeners; }
}
