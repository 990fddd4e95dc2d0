// Stand-in for the host platform: the host driver; opens forms by id and keeps the session's open views.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.portal.service.IPageHelpCustomMenuService;
import kd.bos.portal.service.bo.PageHelpCustomMenu;

public final class Host {
    private static final Map<String, View> VIEWS = new LinkedHashMap<>();
    private static int pages;

    private Host() { }

    /** Forgets stored records, undeployed definitions, grants, locks and open views. */
    public static void reset() {
        Store.reset();
        Meta.reset();
        Grants.reset();
        Locks.reset();
        VIEWS.clear();
    }

    /** Opens a form by id with new data. */
    public static View open(String formId) {
        FormDef def = Meta.form(formId);
        EntityDef e = Meta.entity(def != null && def.entity != null ? def.entity : formId);
        FormShowParameter p = e != null && !"dynamic".equals(e.type) ? new BillShowParameter() : new FormShowParameter();
        p.setFormId(formId);
        return open(p);
    }

    /** Opens a form (BillShowParameter with a pk loads that record); a ListShowParameter opens a list. */
    public static View open(FormShowParameter p) { return open(p, null); }

    /** Opens the list of a bill form with the bill form's list plug-ins. */
    public static View openList(String billFormId) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(billFormId);
        return open(p, null);
    }

    /** An open view by page id, or null. */
    public static View view(String pageId) { return VIEWS.get(pageId); }

    static View open(FormShowParameter p, View parent) {
        if (p.getRootPageId() == null) {
            p.setRootPageId(parent == null ? "root" : parent.getFormShowParameter().getRootPageId());
        }
        String pageId = p.getPageId() != null && !VIEWS.containsKey(p.getPageId()) ? p.getPageId() : "page" + (++pages);
        List<String> pluginNames;
        View v;
        if (p instanceof ListShowParameter) {
            v = new ListView(pageId, (ListShowParameter) p, parent);
            FormDef list = v.def;
            FormDef bill = Meta.form(((ListShowParameter) p).getBillFormId());
            // the list form's own plug-ins, then the bill form's list plug-ins
            pluginNames = new ArrayList<>(list == null ? Collections.<String>emptyList() : list.plugins);
            pluginNames.addAll(bill == null || bill.listPlugins == null ? Collections.<String>emptyList() : bill.listPlugins);
            pluginNames.addAll(((ListShowParameter) p).getCustPlugins());
        } else {
            FormDef def = Meta.form(p.getFormId());
            String entity = def != null && def.entity != null ? def.entity : Meta.entity(p.getFormId()) != null ? p.getFormId() : null;
            v = new View(pageId, p, def, parent, entity);
            pluginNames = def == null || def.plugins == null ? Collections.<String>emptyList() : def.plugins;
        }
        for (String name : pluginNames) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(name).newInstance();
                plugin.setView(v);
                v.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + name, e);
            }
        }
        if (parent != null) {
            parent.addChild(v);
            p.setParentFormId(parent.getFormShowParameter().getFormId());
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(p);
        v.fire(pl -> pl.preOpenForm(pre));
        if (pre.isCancel()) {
            v.cancelOpen();
            if (pre.getCancelMessage() != null) {
                v.showTipNotification(pre.getCancelMessage());
                if (parent != null) {
                    parent.showTipNotification(pre.getCancelMessage());
                }
            }
            return v;
        }
        VIEWS.put(pageId, v);
        v.fire(IFormPlugin::initialize);
        v.fire(pl -> pl.registerListener(new EventObject(v)));
        v.loadData();
        v.bindData();
        return v;
    }

    /**
     * Opens a portal card as the portal does: under a new main page, the card form named by "formid" in the
     * bos_mainpagecardconfig record's config, in the app of its page layout (custom params cardid, designmode).
     */
    public static View openCard(Object cardId, boolean designMode) {
        DynamicObject card = Store.get("bos_mainpagecardconfig", cardId);
        View main = open("bos_portal");
        FormShowParameter p = new FormShowParameter();
        p.setFormId(JSON.parseObject(card.getString("config")).getString("formid"));
        p.setAppId(card.getString("mainpagelayout.bizapp"));
        p.setCustomParam("cardid", card.getPkValue());
        p.setCustomParam("designmode", designMode);
        main.showForm(p);
        return main.lastChild();
    }

    /** The entries of the page-help menu: those of every IPageHelpCustomMenuService registered in META-INF/services. */
    public static List<PageHelpCustomMenu> helpMenus() {
        List<PageHelpCustomMenu> l = new ArrayList<>();
        for (IPageHelpCustomMenuService s : ServiceLoader.load(IPageHelpCustomMenuService.class)) {
            l.addAll(s.getPageHelpCustomMenus());
        }
        return l;
    }

    /** The user clicks a page-help entry on a view: every registered service gets the click. */
    public static void clickHelpMenu(String key, View view) {
        for (IPageHelpCustomMenuService s : ServiceLoader.load(IPageHelpCustomMenuService.class)) {
            s.click(key, view);
        }
    }

    static void remove(String pageId) { VIEWS.remove(pageId); }

    /** The result of an operation that writes nothing. */
    public static OperationResult success() {
        OperationResult r = new OperationResult();
        r.setSuccess(true);
        return r;
    }
}
