package kd.bd.gbs.plugin.imsc.imic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bd.gbs.plugin.HostFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.standin.Ctx;
import kd.bos.standin.Grants;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/**
 * Stored data of the guide tests: orgs O1..O3 in one org view, the user allowed on all three, and a scheme of the
 * sales app with steps A (a1 must, a2), B (b1 must, b2 disabled) and C (c1), step types T1, T1, T2.
 */
abstract class GuideFixture extends HostFixture {
    static final String APP = "demo_sales";
    static final String GUIDE = "gbs_initguide";
    static final String PERM = "47150e89000000ac";
    static final String LIST = "inititemsentry";
    static final String CARD = "inititementry_card";
    long org1;
    long org2;
    long org3;
    DynamicObject orgView;
    DynamicObject orgType;
    DynamicObject salesItem;

    @BeforeEach
    void start() {
        DynamicObject view = put("bos_org_viewschema", "number", "01");
        orgView = put("bos_org_biz", "fnumber", "01", "fname", "Administrative");
        orgType = put("imic_dimensiontype", "number", "bos_org", "name", "Org");
        salesItem = put("imic_inititem", "number", "demo_salesorder", "name", "Sales orders", "modeltype", "BillFormModel",
                "basedatafield", "demo_salesorder");
        org1 = org("O1", view);
        org2 = org("O2", view);
        org3 = org("O3", view);
        Ctx.org(org1);
        Grants.grant(USER, APP, GUIDE, PERM, org1, org2, org3);
    }

    static long org(String number, DynamicObject view) {
        DynamicObject o = record("bos_org", "number", number, "name", number);
        o.getDynamicObjectCollection("structure").addNew().set("view", view);
        return id(put(o));
    }

    /** The standard scheme (not stored): dimensional by org unless told otherwise, assigned unless shared. */
    DynamicObject scheme(String number, boolean dimension, boolean shared, String caliber) {
        DynamicObject s = record("imic_initialscheme", "number", number, "name", "Scheme " + number, "bizapp", APP,
                "usedimension", dimension, "isalluse", shared, "dimensiontype", orgType, "orgviewtype", orgView,
                "defaultcaliber", caliber, "modifytime", new Date(1000));
        step(s, "Step A", "T1", "a1", true, "a2", false);
        step(s, "Step B", "T1", "b1", true, "b2", false);
        item(s, 1, 1).set("itemenabled", false);
        step(s, "Step C", "T2", "c1", false);
        return s;
    }

    /** A step of the scheme with items (name, must-configure pairs). */
    void step(DynamicObject scheme, String name, String type, Object... items) {
        DynamicObject step = scheme.getDynamicObjectCollection("itemgroup").addNew();
        step.set("stepname", name);
        step.set("steptype", type);
        for (int i = 0; i < items.length; i += 2) {
            DynamicObject item = step.getDynamicObjectCollection("imic_initentry_items").addNew();
            item.set("itemname", items[i]);
            item.set("inititem", salesItem);
            item.set("initconfigmustset", items[i + 1]);
        }
    }

    static DynamicObject item(DynamicObject scheme, int step, int item) {
        return scheme.getDynamicObjectCollection("itemgroup").get(step).getDynamicObjectCollection("imic_initentry_items").get(item);
    }

    /** A progress unit: the item done for the org by user 7. */
    static void done(DynamicObject scheme, DynamicObject item, long org) {
        put("imic_progressunit", "initialscheme", scheme, "initialschemeentryid", item, "dimension", String.valueOf(org), "org", org,
                "completeduser", USER);
    }

    static void assign(DynamicObject scheme, long... orgs) {
        for (long org : orgs) {
            put("imic_assignrecord", "initialscheme", scheme, "org", org);
        }
    }

    /** The guide opened under the sales app with extra custom params (name, value pairs). */
    static View open(Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(GUIDE);
        p.setAppId(APP);
        return open(p, params);
    }

    static List<String> names(View v) {
        List<String> l = new ArrayList<>();
        for (DynamicObject r : v.getModel().getEntryEntity(LIST)) {
            l.add(r.getString("itemname") + ":" + r.getString("completestatus"));
        }
        return l;
    }

    /** The steps last sent to a wizard as "title:status" (title alone without status). */
    @SuppressWarnings("unchecked")
    static List<String> steps(View v, String wizard) {
        List<String> l = new ArrayList<>();
        for (int i = v.clientActions().size() - 1; i >= 0; i--) {
            Object[] a = v.clientActions().get(i);
            if ((wizard + ".setWizardStepsOptions").equals(a[0])) {
                for (Map<String, Object> step : (List<Map<String, Object>>) ((Object[]) a[1])[0]) {
                    l.add(step.get("title") + (step.containsKey("status") ? ":" + step.get("status") : ""));
                }
                return l;
            }
        }
        return l;
    }

    /** The current step of a wizard as "step:status". */
    @SuppressWarnings("unchecked")
    static String current(View v, String wizard) {
        Map<String, Object> m = (Map<String, Object>) v.controlState(wizard, "currentStep");
        return m.get("currentStep") + ":" + m.get("currentStatus");
    }

    static Object text(View v, String label) {
        return v.controlState(label, "text");
    }

    static Object percent(View v, String bar) {
        return v.controlState(bar, "percent");
    }

    static List<DynamicObject> stored(String entity) {
        return Store.all(entity);
    }
}
