// Stand-in for the host platform: a form view; fires the host's events on user actions and records what the user sees.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

/**
 * Drives a form page in memory. Host creates it, and loadData and bindData fire the plug-ins'
 * creation and binding events. The public driver methods (setValue, click, itemClick, rowClick,
 * f7, answer, userClose and the like) raise the events a user action would. Calls a plug-in makes
 * on the view are recorded in maps and lists that the query methods at the end read back; nothing
 * is sent to a client.
 */
public class View implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field.",
            "kd.bos.form.cardentry.", "kd.bos.list.", "kd.bos.form.", "kd.bos.ext.form.control."};

    protected final String pageId;
    protected final FormShowParameter param;
    protected final FormDef def;
    protected final View parent;
    protected final Model model;
    final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) { return cache.get(key); }
        public void put(String key, String value) {
            if (value == null) {
                cache.remove(key);
            } else {
                cache.put(key, value);
            }
        }
        public void remove(String key) { cache.remove(key); }
    };
    private final List<String> notifications = new ArrayList<>();
    private final List<View> children = new ArrayList<>();
    private final List<Object[]> clientActions = new ArrayList<>();
    private final List<Object[]> invoked = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final Map<String, Object> states = new HashMap<>();
    private final Map<String, Map<String, Object>> rowStates = new LinkedHashMap<>();
    private String confirmText;
    private ConfirmCallBackListener confirmListener;
    private boolean closed;
    private Object returnData;
    private Container root;

    protected View(String pageId, FormShowParameter param, FormDef def, View parent, String entity) {
        this.pageId = pageId;
        this.param = param;
        this.def = def;
        this.parent = parent;
        this.model = new Model(this, entity);
        param.setPageId(pageId);
    }

    List<IFormPlugin> plugins() { return plugins; }

    // ---- lifecycle (called by Host) ----

    /** New data (afterCreateNewData) or the stored record named by the BillShowParameter's pk. */
    protected void loadData() {
        Object pk = param instanceof kd.bos.bill.BillShowParameter ? ((kd.bos.bill.BillShowParameter) param).getPkId() : null;
        if (!emptyPk(pk) && model.getEntityKey() != null) {
            DynamicObject o = Store.get(model.getEntityKey(), pk);
            if (o != null) {
                model.load(o);
                return;
            }
        }
        createNew();
    }

    /** New data; setValue in afterCreateNewData fires no propertyChanged. */
    private void createNew() {
        model.createNew();
        model.beginInit();
        fire(p -> p.afterCreateNewData(new EventObject(this)));
        model.endInit();
    }

    void bindData() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    static boolean emptyPk(Object pk) {
        return pk == null || "".equals(pk.toString()) || "0".equals(pk.toString());
    }

    protected interface Hook { void on(IFormPlugin p); }

    protected void fire(Hook h) {
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            h.on(p);
        }
    }

    // ---- IFormView ----

    @Override public String getPageId() { return pageId; }
    @Override public String getEntityId() { return model.getEntityKey(); }
    @Override public IDataModel getModel() { return model; }
    @Override public IPageCache getPageCache() { return pageCache; }
    @Override public FormShowParameter getFormShowParameter() { return param; }
    @Override public IFormView getParentView() { return parent; }

    /** The control of a key the form defines, a field or entry of its entity, or one a plug-in's onGetControl gives; else null, as on the host. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = newControl(key);
            if (c == null) {
                return null;
            }
            c.bind(key, this);
            controls.put(key, c);
        }
        return (T) c;
    }

    private Control newControl(String key) {
        String type = def == null || def.controls == null ? null : def.controls.get(key);
        if (type == null) {
            FieldDef f = model.field(key);
            if (f == null) {
                OnGetControlArgs a = new OnGetControlArgs(this, key);
                fire(p -> p.onGetControl(a));
                return a.getControl();
            }
            type = f.entry != null ? "EntryGrid" : isBasedata(f) ? "BasedataEdit"
                    : "combo".equals(f.type) || "billstatus".equals(f.type) ? "ComboEdit" : "FieldEdit";
        }
        List<String> names = new ArrayList<>();
        if (type.contains(".")) {
            names.add(type);
        } else {
            for (String pkg : CONTROL_PACKAGES) {
                names.add(pkg + type);
            }
        }
        for (String n : names) {
            try {
                return (Control) Class.forName(n).newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Stand-in has no control type " + type + " (control " + key + ")");
    }

    static boolean isBasedata(FieldDef f) {
        return f.ref != null || f.type != null && (f.type.startsWith("basedata") || f.type.startsWith("mulbasedata") || f.type.equals("user"));
    }

    /** The root container keyed by the form id; it holds the form's defined controls ({key}) and those added at run time. */
    @Override
    public Control getRootControl() {
        if (root == null) {
            root = new Container();
            root.bind(param.getFormId(), this);
            for (String k : def == null ? Collections.<String>emptySet() : def.controls.keySet()) {
                root.getItems().add(Collections.<String, Object>singletonMap("key", k));
            }
        }
        return root;
    }

    /** Stand-in: the view shows its controls' current state at once. */
    @Override public void updateView(String key) { }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            // Only IClientViewProxy is served, and its actions are only appended to clientActions
            // rather than sent to a browser; every other service type gives null here.
            return (T) (IClientViewProxy) (name, p) -> clientActions.add(new Object[]{name, p});
        }
        return null;
    }

    @Override public void showForm(FormShowParameter parameter) { Host.open(parameter, this); }
    @Override public void showTipNotification(String text) { notifications.add("tip: " + text); }
    @Override public void showErrorNotification(String text) { notifications.add("error: " + text); }
    @Override public void showSuccessNotification(String text) { notifications.add("success: " + text); }
    /**
     * The duration is ignored and the tip is only recorded for tips(); nothing is displayed,
     * whereas the platform shows it for the given time.
     */
    @Override public void showTipNotification(String text, int millis) { showTipNotification(text); }
    @Override public void showSuccessNotification(String text, int millis) { showSuccessNotification(text); }

    /**
     * No dialog appears and the options are ignored: the text and listener are kept until the
     * driver calls answer(), unlike the platform, which shows a message box to the user.
     */
    @Override
    public void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmText = text;
        confirmListener = listener;
    }

    /**
     * This and hideLoading do nothing here; the platform shows and hides a loading mask on the
     * client.
     */
    @Override public void showLoading(LocaleString text) { }
    @Override public void hideLoading() { }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String k : keys) {
            enabled.put(k, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int rowIndex, String... keys) {
        for (String k : keys) {
            rowState(entryKey(k), rowIndex, "enable:" + k, value);
        }
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String k : keys) {
            visible.put(k, value);
        }
    }

    private String entryKey(String key) {
        String e = model.entryOf(key);
        return e == null ? "" : e;
    }

    @Override public OperationResult invokeOperation(String operateKey) { return invokeOperation(operateKey, OperateOption.create()); }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        invoked.add(new Object[]{operateKey, option});
        OpDef op = opDef(operateKey);
        FormOperate fo = new FormOperate(operateKey, op == null ? operateKey : op.type, this, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(fo);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = runOperation(operateKey, fo.getType(), op, option);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(fo, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    protected OpDef opDef(String key) {
        EntityDef e = model.getEntityDef();
        return e == null || e.operations == null ? null : e.operations.get(key);
    }

    protected OperationResult runOperation(String key, String type, OpDef op, OperateOption option) {
        String t = type == null ? key : type;
        if ("newentry".equals(t) && op != null) {
            model.createNewEntryRow(op.entry);
        } else if ("deleteentry".equals(t) && op != null) {
            int row = model.getEntryCurrentRowIndex(op.entry);
            if (row >= 0) {
                model.deleteEntryRow(op.entry, row);
            }
        } else if ("refresh".equals(t)) {
            refresh();
        } else if ("close".equals(t)) {
            close();
        } else if ("new".equals(t)) {
            createNew();
            bindData();
        } else if (op != null && model.getDataEntity() != null) {
            return Operations.execute(key, model.getEntityKey(), new DynamicObject[]{model.getDataEntity()}, option);
        }
        return Host.success();
    }

    private void refresh() {
        DynamicObject data = model.getDataEntity();
        if (data != null && !emptyPk(data.getPkValue())) {
            DynamicObject o = Store.get(model.getEntityKey(), data.getPkValue());
            if (o != null) {
                model.load(o);
            }
        }
        bindData();
    }

    @Override public void returnDataToParent(Object data) { returnData = data; }

    @Override
    public void close() { close(false); }

    /** askToSave: the user closes; data still flagged changed after beforeClosed asks to save instead of closing. */
    private void close(boolean askToSave) {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        DynamicObject data = model.getDataEntity();
        if (askToSave && data != null && data.getDataEntityState().isBizChanged()) {
            confirmText = "The data has changed. Save it before closing?";
            return;
        }
        fire(p -> p.pageRelease(new EventObject(this)));
        closed = true;
        Host.remove(pageId);
        CloseCallBack cb = param.getCloseCallBack();
        if (parent != null && cb != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(this, cb.getActionId(), returnData);
            if (parent.plugins.contains(cb.getPlugin())) {
                cb.getPlugin().closedCallBack(e);
            } else {
                parent.fire(p -> {
                    if (cb.getPluginName() == null || cb.getPluginName().equals(p.getClass().getName())) {
                        p.closedCallBack(e);
                    }
                });
            }
        }
    }

    void cancelOpen() { closed = true; }

    /**
     * This and the client-facing calls below (activate, openUrl, updateView) only append an entry
     * to clientActions: no page is activated, no URL opened and no client refreshed, as they would
     * be on the platform.
     */
    @Override public void sendFormAction(IFormView view) { clientActions.add(new Object[]{"sendFormAction", view.getPageId()}); }
    @Override public IFormView getMainView() { return parent == null ? this : parent.getMainView(); }
    @Override public IFormView getView(String pageId) { return Host.view(pageId); }
    @Override public IFormView getViewNoPlugin(String pageId) { return Host.view(pageId); }
    @Override public void activate() { clientActions.add(new Object[]{"activate", pageId}); }
    @Override public void openUrl(String url) { clientActions.add(new Object[]{"openUrl", url}); }
    @Override public void updateView() { clientActions.add(new Object[]{"updateView", pageId}); }

    // ---- records written by controls ----

    public void state(String key, String what, Object value) { states.put(key + "|" + what, value); }

    public void rowState(String entryKey, int row, String what, Object value) {
        rowStates.computeIfAbsent(entryKey, k -> new HashMap<>()).put(row + ":" + what, value);
    }

    public void mustInput(String key, boolean value) { mustInput.put(key, value); }

    /** The entry's rows went: their states and the entry's selection go with them. */
    void clearRows(String entryKey) {
        rowStates.remove(entryKey);
        states.remove(entryKey + "|selectedRows");
    }

    private Object rowLookup(int row, String what) {
        for (Map<String, Object> m : rowStates.values()) {
            Object v = m.get(row + ":" + what);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    // ---- user actions (the driver) ----

    public void setValue(String key, Object value) { model.setValue(key, value); }

    public void setValue(String key, Object value, int row) {
        String e = model.entryOf(key);
        if (e != null) {
            model.setEntryCurrentRowIndex(e, row);
        }
        model.setValue(key, value, row);
    }

    public void click(String key) {
        Control c = getControl(key);
        if (!beforeClick(c)) {
            return;
        }
        ClickEvent e = new ClickEvent(c);
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
            l.click(e);
        }
    }

    /** beforeClick on the control's listeners; false when one cancels. */
    protected boolean beforeClick(Control c) {
        BeforeClickEvent before = new BeforeClickEvent(c);
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
            l.beforeClick(before);
        }
        return !before.isCancel();
    }

    /** Clicks a toolbar item; when the entity defines an operation with the item's key, it then runs it. */
    public void itemClick(String toolbarKey, String itemKey) {
        Toolbar t = getControl(toolbarKey);
        String opKey = opDef(itemKey) != null ? itemKey : "";
        BeforeItemClickEvent before = new BeforeItemClickEvent(t, itemKey, opKey);
        for (ItemClickListener l : new ArrayList<>(t.getItemClickListeners())) {
            l.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        ItemClickEvent e = new ItemClickEvent(t, itemKey, opKey);
        for (ItemClickListener l : new ArrayList<>(t.getItemClickListeners())) {
            l.itemClick(e);
        }
        if (!opKey.isEmpty()) {
            invokeOperation(opKey);
        }
    }

    public OperationResult operate(String opKey) { return invokeOperation(opKey); }

    public void customEvent(String key, String eventName, String args) {
        CustomEventArgs e = new CustomEventArgs(this, key, eventName, args);
        fire(p -> p.customEvent(e));
    }

    /** The user clicks a row (or ticks rows of a multi-select entry): they become the selection, the last one the focus; entryRowClick fires. */
    public void rowClick(String entryKey, int... rows) {
        EntryGrid grid = getControl(entryKey);
        int focus = rows.length == 0 ? 0 : rows[rows.length - 1];
        grid.selectRows(rows, focus);
        RowClickEvent e = new RowClickEvent(grid, focus);
        for (RowClickEventListener l : new ArrayList<>(grid.getRowClickListeners())) {
            l.entryRowClick(e);
        }
    }

    public void hyperLink(String entryKey, String field, int row) {
        model.setEntryCurrentRowIndex(entryKey, row);
        EntryGrid grid = getControl(entryKey);
        HyperLinkClickEvent e = new HyperLinkClickEvent(grid, field, row);
        for (HyperLinkClickListener l : new ArrayList<>(grid.getHyperLinkListeners())) {
            l.hyperLinkClick(e);
        }
    }

    /** Opens the F7 list of a base-data field (beforeF7Select first); null when a listener cancels. */
    public ListView f7(String fieldKey) {
        FieldDef f = model.field(fieldKey);
        String ref = f.ref != null ? f.ref : f.type.contains(":") ? f.type.substring(f.type.indexOf(':') + 1) : "bos_user";
        BasedataEdit edit = getControl(fieldKey);
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId("bos_listf7");
        lp.setBillFormId(ref);
        lp.setMultiSelect(f.type != null && f.type.startsWith("mulbasedata"));
        String entry = model.entryOf(fieldKey);
        int row = entry == null ? 0 : model.getEntryCurrentRowIndex(entry);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, model.property(fieldKey), row, lp);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            l.beforeF7Select(e);
        }
        if (e.isCancel()) {
            return null;
        }
        ListView list = (ListView) Host.open(lp, this);
        list.f7Target(fieldKey, entry == null ? -1 : row);
        return list;
    }

    public void selectTab(String tabKey, String pageKey) {
        Tab tab = getControl(tabKey);
        tab.activeTab(pageKey);
        TabSelectEvent e = new TabSelectEvent(tab, pageKey);
        for (TabSelectListener l : new ArrayList<>(tab.getTabSelectListeners())) {
            l.tabSelected(e);
        }
    }

    public void wizardStep(String wizardKey, int step) {
        Wizard wizard = getControl(wizardKey);
        StepEvent e = new StepEvent(wizard, step);
        for (WizardStepsListener l : new ArrayList<>(wizard.getWizardStepsListeners())) {
            l.update(e);
        }
    }

    public void treeNodeClick(String treeKey, String nodeId) {
        TreeView tv = getControl(treeKey);
        TreeNode n = tv.findNode(nodeId);
        state(treeKey, "focus", nodeId);
        TreeNodeEvent e = new TreeNodeEvent(tv, n == null ? null : n.getParentid(), nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(tv.getTreeNodeClickListeners())) {
            l.treeNodeClick(e);
        }
    }

    public void treeNodeCheck(String treeKey, String nodeId, boolean checked) {
        TreeView tv = getControl(treeKey);
        TreeNode n = tv.findNode(nodeId);
        if (checked && n != null) {
            tv.checkNodes(Collections.singletonList(n));
        } else {
            tv.uncheckNode(nodeId);
        }
        TreeNodeCheckEvent e = new TreeNodeCheckEvent(tv, n == null ? null : n.getParentid(), nodeId, checked);
        for (TreeNodeCheckListener l : new ArrayList<>(tv.getTreeNodeCheckListeners())) {
            l.treeNodeCheck(e);
        }
    }

    /** Answers the open confirm: confirmCallBack on the view's plug-ins (OK counts as Yes). */
    public void answer(MessageBoxResult result) {
        if (confirmListener == null) {
            throw new IllegalStateException("No confirm is open");
        }
        ConfirmCallBackListener l = confirmListener;
        confirmListener = null;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, l.getCallBackId(), result);
        fire(p -> p.confirmCallBack(e));
    }

    public void closeWith(Object data) {
        returnData = data;
        close();
    }

    public void userClose() { close(true); }

    /** List views only: select rows by index / by primary key, then ok(). */
    public void selectRows(int... rows) { throw new UnsupportedOperationException("not a list view"); }
    public void selectIds(Object... ids) { throw new UnsupportedOperationException("not a list view"); }
    public Object ok() { throw new UnsupportedOperationException("not a list view"); }

    // ---- what the user sees ----

    private List<String> level(String prefix) {
        List<String> r = new ArrayList<>();
        for (String n : notifications) {
            if (n.startsWith(prefix)) {
                r.add(n.substring(prefix.length()));
            }
        }
        return r;
    }

    public List<String> tips() { return level("tip: "); }
    public List<String> errors() { return level("error: "); }
    public List<String> successes() { return level("success: "); }
    public List<String> notifications() { return notifications; }
    public String lastConfirm() { return confirmText; }
    public List<View> children() { return children; }
    public View lastChild() { return children.isEmpty() ? null : children.get(children.size() - 1); }
    void addChild(View v) { children.add(v); }
    public View parent() { return parent; }
    public boolean isEnabled(String key) { return !Boolean.FALSE.equals(enabled.get(key)); }

    public boolean isEnabled(String key, int row) {
        Object v = rowLookup(row, "enable:" + key);
        return v == null ? isEnabled(key) : !Boolean.FALSE.equals(v);
    }

    public boolean isVisible(String key) { return !Boolean.FALSE.equals(visible.get(key)); }

    public boolean isVisible(String key, int row) {
        Object v = rowLookup(row, "visible:" + key);
        return v == null ? isVisible(key) : !Boolean.FALSE.equals(v);
    }

    public boolean isMustInput(String key) {
        Boolean b = mustInput.get(key);
        FieldDef f = model.field(key);
        return b != null ? b : f != null && f.mustInput;
    }

    /** Items set by the plug-ins, else the combo items of the field definition. */
    @SuppressWarnings("unchecked")
    public List<ComboItem> comboItems(String key) {
        Object set = states.get(key + "|comboItems");
        if (set != null) {
            return (List<ComboItem>) set;
        }
        List<ComboItem> r = new ArrayList<>();
        FieldDef f = model.field(key);
        if (f != null && f.items != null) {
            for (String i : f.items) {
                r.add(new ComboItem(new LocaleString(i), i));
            }
        }
        return r;
    }

    /**
     * What a control shows: "text" (Label), "html" (Html), "nodes"/"checked"/"focus"/"multi" (TreeView),
     * "activeTab" (Tab), "selectedRows" (EntryGrid), and per card row "row:child" (its custom properties map),
     * "row:child.prop" (one property), "row:visible:child".
     */
    @SuppressWarnings("unchecked")
    public Object controlState(String key, String what) {
        Object v = states.get(key + "|" + what);
        if (v != null) {
            return v;
        }
        Map<String, Object> rows = rowStates.get(key);
        if (rows == null) {
            return null;
        }
        if (rows.containsKey(what)) {
            return rows.get(what);
        }
        int dot = what.lastIndexOf('.');
        Object m = dot < 0 ? null : rows.get(what.substring(0, dot));
        return m instanceof Map ? ((Map<String, Object>) m).get(what.substring(dot + 1)) : null;
    }

    /** Client actions: {actionName, param} from IClientViewProxy.addAction, {"sendFormAction", pageId}, {"openUrl", url}, {"updateView", pageId}, {"activate", pageId}. */
    public List<Object[]> clientActions() { return clientActions; }
    /** Operations invoked on this view: {opKey, OperateOption}. */
    public List<Object[]> invoked() { return invoked; }
    public boolean isClosed() { return closed; }
    public Object returnData() { return returnData; }
}
