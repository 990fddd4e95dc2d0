/*
 * Drives the background task config form and its list through the fixture. Helpers create the
 * tasks for a bill type, open a new config with its billtype picked, or reopen a stored config by
 * primary key. Picking the entity fills number, name, bizapp, the blockop combo and the
 * tasktypeentity rows. The remind and error entries then depend on those rows, and a remind row's
 * usertype decides which of its two user fields is editable. Field selectors open as child views
 * whose OK or cancel writes back into the parent, and syndata merges services into the stored
 * config.
 */
package kd.bd.gbs.plugin.backgroundtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.gbs.core.backgroundtask.business.BackgroundTaskServiceHelper;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.View;

/** BT1-BT9: the background task config form, its list and its field selectors. */
class TaskConfigTest extends BgTaskFixture {

    private static View newConfig() {
        return newConfig(BILL);
    }

    /**
     * tasks(billType) runs before billtype is set, so the rows filled on that value change have
     * services to list.
     */
    private static View newConfig(String billType) {
        tasks(billType);
        View v = Host.open("gbs_bgtaskconfig");
        v.setValue("billtype", billType);
        return v;
    }

    /**
     * Opening by pk loads the stored config, so the preparation the form does on open (bt6) runs
     * on its stored rows.
     */
    private static View openConfig(DynamicObject config) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("gbs_bgtaskconfig");
        p.setPkId(config.getPkValue());
        return Host.open(p);
    }

    /**
     * Values of the blockop combo items, in the order the form lists them.
     */
    private static List<String> items(View v) {
        List<String> l = new ArrayList<>();
        for (ComboItem i : v.comboItems("blockop")) {
            l.add(i.getValue());
        }
        return l;
    }

    /**
     * Reads an entry cell by field key and row index.
     */
    private static Object value(View v, String key, int row) {
        return v.getModel().getValue(key, row);
    }

    @Test
    void bt1_pickingTheBillEntityFillsTheConfig() {
        View v = newConfig();
        assertEquals(BILL, v.getModel().getValue("number"));
        assertEquals("Sales order", v.getModel().getValue("name"));
        assertEquals("demo_sales", ((DynamicObject) v.getModel().getValue("bizapp")).getPkValue());
        // The blockop combo lists the entity's operations in exactly this order.
        assertEquals(Arrays.asList("new", "save", "saveandnew", "submit", "audit", "delete", "refresh"), items(v));
        // Rows keep the order S1, S2, E1, with servicetype 1 for the first two services and 2 for
        // E1.
        assertEquals(Arrays.asList("1", "1", "2"), column(v, "tasktypeentity", "servicetype"));
        assertEquals(Arrays.asList("S1", "S2", "E1"), column(v, "tasktypeentity", "servicenumber"));
        assertEquals(Arrays.asList("Sync voucher", "Push stock", "Notify CRM"), column(v, "tasktypeentity", "servicename"));
        // The third row's description is built from its service name and the bill type.
        assertEquals("Notify CRM of " + BILL, value(v, "servicedesc", 2));

        // A remind row is added before the entity is cleared, so the last check covers both
        // entries: clearing billtype sets number and name to empty strings, nulls bizapp and
        // removes all task type and remind rows.
        v.operate("newremind");
        v.setValue("billtype", null);
        assertEquals("", v.getModel().getValue("number"));
        assertEquals("", v.getModel().getValue("name"));
        assertNull(v.getModel().getValue("bizapp"));
        assertEquals(0, rows(v, "tasktypeentity") + rows(v, "remindconfigentity"));
    }

    @Test
    void bt2_billTypeListHidesConfiguredEntities() {
        View v = Host.open("gbs_bgtaskconfig");
        // Before any config is stored, the billtype F7 offers both BILL and bt_childbill.
        assertTrue(ids(v.f7("billtype")).containsAll(Arrays.asList(BILL, "bt_childbill")));
        // Storing a config for BILL hides it from the next F7 query while other entities stay
        // listed.
        put(config(BILL, "billno"));
        List<Object> shown = ids(v.f7("billtype"));
        assertFalse(shown.contains(BILL));
        assertTrue(shown.contains("bt_childbill"));

        // an entity whose id is not its number is hidden once configured
        Object ext = put("bos_entityobject", "number", "bt_extbill").getPkValue();
        assertTrue(ids(v.f7("billtype")).contains(ext));
        put("gbs_bgtaskconfig", "billtype", ext, "number", "bt_extbill");
        assertFalse(ids(v.f7("billtype")).contains(ext));
    }

    /**
     * Primary keys of the rows the F7 list view currently shows.
     */
    private static List<Object> ids(ListView list) {
        List<Object> l = new ArrayList<>();
        for (DynamicObject o : list.rows()) {
            l.add(o.getPkValue());
        }
        return l;
    }

    @Test
    void bt3_choosesTheUsersToRemind() {
        View v = newConfig("bt_bill");
        v.operate("newremind");
        // The reminduser click opens gbs_selectfield as a child with ismulti "true"; cancelling it
        // leaves the cell an empty string.
        v.click("reminduser");
        View selector = v.lastChild();
        assertEquals("gbs_selectfield", selector.getFormShowParameter().getFormId());
        assertEquals("true", selector.getFormShowParameter().getCustomParam("ismulti"));
        selector.click("btncancel");
        assertEquals("", value(v, "reminduser", 0));

        v.click("reminduser");
        selector = v.lastChild();
        selector.treeNodeCheck("tv_fields", "creator", true);
        selector.treeNodeCheck("tv_fields", "entryentity.handler", true);
        // OK writes the checked ids, joined by commas, into remindusernumber and their captions
        // into reminduser, in the same order.
        selector.click("btnok");
        assertEquals("creator,entryentity.handler", value(v, "remindusernumber", 0));
        assertEquals("Creator,Handler", value(v, "reminduser", 0));

        // reopened, the row's users are preselected and OK keeps them
        v.click("reminduser");
        assertEquals(Arrays.asList("creator", "entryentity.handler"), v.lastChild().controlState("tv_fields", "checked"));
        v.lastChild().click("btnok");
        assertEquals("Creator,Handler", value(v, "reminduser", 0));

        // a new row, OK without choosing anybody: the row stays empty
        v.operate("newremind");
        v.click("reminduser");
        v.lastChild().click("btnok");
        assertEquals("", value(v, "reminduser", 1));
        // Choosing for row 1 leaves row 0 as it was.
        assertEquals("Creator,Handler", value(v, "reminduser", 0));
    }

    @Test
    void bt4_choosesTheDataRangeField() {
        View v = Host.open("gbs_bgtaskconfig");
        // Without a billtype the click only shows a tip and opens no child.
        v.click("billfield");
        assertEquals(Collections.singletonList("请先选择基本信息中的“单据实体”。"), v.tips());
        assertTrue(v.children().isEmpty());

        tasks();
        v.setValue("billtype", BILL);
        v.click("billfield");
        View selector = v.lastChild();
        // Unlike reminduser, billfield opens the selector without ismulti, so it acts as single
        // select and returns one id.
        assertNull(selector.getFormShowParameter().getCustomParam("ismulti"));
        selector.treeNodeClick("tv_fields", "billno");
        selector.click("btnok");
        assertEquals("billno", v.getModel().getValue("billfield"));
        v.click("billfield");
        // Cancel keeps the billno chosen before.
        v.lastChild().click("btncancel");
        assertEquals("billno", v.getModel().getValue("billfield"));
    }

    @Test
    void bt5_remindRowKeepsOneUserSource() {
        View v = newConfig();
        v.operate("newremind");
        // A new remind row starts with reminduser editable and muluser locked.
        assertTrue(v.isEnabled("reminduser", 0));
        assertFalse(v.isEnabled("muluser", 0));
        v.setValue("reminduser", "Creator", 0);
        v.setValue("remindusernumber", "creator", 0);

        // Switching usertype to 2 clears both reminduser cells and swaps which field is editable.
        v.setValue("usertype", "2", 0);
        assertEquals("", value(v, "reminduser", 0));
        assertEquals("", value(v, "remindusernumber", 0));
        assertFalse(v.isEnabled("reminduser", 0));
        assertTrue(v.isEnabled("muluser", 0));
        // a row added to another entry leaves the remind row of its index as it is
        v.operate("newshowerror");
        assertFalse(v.isEnabled("reminduser", 0));
        assertTrue(v.isEnabled("muluser", 0));

        // Setting usertype back to 1 swaps the editable fields again.
        v.setValue("usertype", "1", 0);
        assertTrue(v.isEnabled("reminduser", 0));
        assertFalse(v.isEnabled("muluser", 0));

        // a stored row without a user type counts as manual
        DynamicObject config = config(BILL, "billno", kdtx("S1", "Sync voucher"));
        // The stored usertype is empty rather than 1 or 2, and on open the form locks the row the
        // way usertype 2 does.
        config.getDynamicObjectCollection("remindconfigentity").addNew().set("usertype", "");
        View opened = openConfig(put(config));
        assertFalse(opened.isEnabled("reminduser", 0));
        assertTrue(opened.isEnabled("muluser", 0));
    }

    @Test
    void bt6_formPreparesItselfOnOpen() {
        tasks();
        DynamicObject config = config(BILL, "billno", kdtx("S1", "Sync voucher"), kdtx("S2", "Push stock"));
        config.getDynamicObjectCollection("remindconfigentity").addNew().set("usertype", "1");
        config.getDynamicObjectCollection("remindconfigentity").addNew().set("usertype", "2");
        View v = openConfig(put(config));
        assertEquals(Arrays.asList("new", "save", "saveandnew", "submit", "audit", "delete", "refresh"), items(v));
        // On open, the first task type row is selected.
        assertEquals(0, ((int[]) v.controlState("tasktypeentity", "selectedRows"))[0]);
        // Each stored remind row gets its own locking: row 0 follows usertype 1 and row 1 follows
        // usertype 2.
        assertEquals(Arrays.asList(true, false, false, true), Arrays.asList(v.isEnabled("reminduser", 0),
                v.isEnabled("muluser", 0), v.isEnabled("reminduser", 1), v.isEnabled("muluser", 1)));

        // A new form without an entity has no blockop items and no selected task type row.
        View empty = Host.open("gbs_bgtaskconfig");
        assertTrue(items(empty).isEmpty());
        assertNull(empty.controlState("tasktypeentity", "selectedRows"));
    }

    @Test
    void bt7_noRemindOrErrorRowsWithoutTaskTypes() {
        View v = Host.open("gbs_bgtaskconfig");
        // Both add-row operations refuse with the same tip while the task type entry is empty.
        v.operate("newremind");
        v.operate("newshowerror");
        assertEquals(Arrays.asList("异步服务为空，不能新增配置。", "异步服务为空，不能新增配置。"), v.tips());
        assertEquals(0, rows(v, "remindconfigentity") + rows(v, "errorconfigentity"));

        tasks();
        v.setValue("billtype", BILL);
        // Once the entity has filled the task types, newshowerror adds a row.
        v.operate("newshowerror");
        assertEquals(1, rows(v, "errorconfigentity"));
    }

    @Test
    void bt8_syncAppendsNewServicesAndEvents() {
        tasks();
        // The stored config has only S1, with a display name set.
        View v = openConfig(put(config(BILL, "billno", kdtx("S1", "Sync voucher", "Voucher push"))));
        // syndata saves the stored config: S2 and E1 are appended after S1, whose display name is
        // kept, while the new rows have an empty one.
        v.operate("syndata");
        DynamicObject stored = stored("gbs_bgtaskconfig").get(0);
        List<Object> numbers = new ArrayList<>();
        for (DynamicObject row : stored.getDynamicObjectCollection("tasktypeentity")) {
            numbers.add(row.getString("servicetype") + row.getString("servicenumber") + row.getString("displayname"));
        }
        assertEquals(Arrays.asList("1S1Voucher push", "1S2", "2E1"), numbers);
        assertEquals(Arrays.asList("S1", "S2", "E1"), column(v, "tasktypeentity", "servicenumber"));

        // A second sync finds nothing new, so the entry stays at three rows.
        v.operate("syndata");
        assertEquals(3, stored("gbs_bgtaskconfig").get(0).getDynamicObjectCollection("tasktypeentity").size());

        // a config without an entity syncs nothing
        Host.open("gbs_bgtaskconfig").operate("syndata");
        assertEquals(1, stored("gbs_bgtaskconfig").size());
    }

    @Test
    void bt9_listOpensTheGlobalSettings() {
        View list = Host.openList("gbs_bgtaskconfig");
        // refresh on the list opens no child view.
        list.operate("refresh");
        assertTrue(list.children().isEmpty());
        list.operate("openglobalconfig");
        View settings = list.lastChild();
        assertEquals("gbs_globalconfig", settings.getFormShowParameter().getFormId());
        // With no stored settings, the form starts at 30 days.
        assertEquals(30, settings.getModel().getValue("lastday"));
        settings.setValue("lastday", 7);
        // Saving stores exactly one record, and the service helper then reads the new 7 back from
        // it.
        settings.operate("save");
        assertEquals(1, stored("gbs_globalconfig").size());
        assertEquals(7, BackgroundTaskServiceHelper.getGlobalBackgroundTaskConfig().getInt("lastday"));
    }
}
