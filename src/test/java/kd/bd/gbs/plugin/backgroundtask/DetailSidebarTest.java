/*
 * Drives the detail sidebar and its runs dialog through the host, with most tests starting from
 * the shared scenario of four bills and their runs, then checking card texts, colours, retry
 * visibility and stored runs. The sidebar builds its cards only from the afterShowSlideBill custom
 * event, which sidebar() sends. The tabs, retry and detail then act on those cards, so a view that
 * never got the event stays empty.
 */
package kd.bd.gbs.plugin.backgroundtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.Host;
import kd.bos.standin.View;

/** BT16-BT20: the detail sidebar of one bill's background tasks and the dialog of a task's runs. */
class DetailSidebarTest extends BgTaskFixture {

    /** The detail sidebar as the front end shows it for a bill. */
    private static View sidebar(String billType, String billId) {
        // On its own the form shows no cards; they come from the event, whose params carry the
        // bill type and id, with billNo left empty.
        View v = Host.open("gbs_bgtaskdetailsidebar");
        v.customEvent("afterShowSlideBill", "afterShowSlideBill",
                "{\"params\":{\"billType\":\"" + billType + "\",\"billNo\":\"\",\"id\":\"" + billId + "\"}}");
        return v;
    }

    /**
     * textfield holds the task's own name, while the card's taskname label shows the display name
     * wherever the config sets one, e.g. Voucher push for S1.
     */
    private static List<Object> names(View v) {
        return column(v, "entryentity", "textfield");
    }

    @Test
    void bt16_showsTheBillsTasksAsCards() {
        // The rule's match text appears in B-001's S1 log, so that card is expected to show the
        // rule's display text in place of the raw log, while S2 keeps its own log.
        String[] ids = scenario();
        DynamicObject config = stored("gbs_bgtaskconfig").get(0);
        DynamicObject rule = config.getDynamicObjectCollection("errorconfigentity").addNew();
        rule.set("tasknumber", "S1");
        rule.set("matchrule", "voucher period closed");
        rule.set("diaplayrule", "The accounting period is closed.");
        put(config);

        View v = sidebar(BILL, ids[0]);
        assertEquals(Arrays.asList("Sync voucher", "Push stock", "Notify CRM"), names(v));
        assertEquals(Arrays.asList("Voucher push", "Push stock", "Notify CRM"),
                Arrays.asList(card(v, 0, "taskname.text"), card(v, 1, "taskname.text"), card(v, 2, "taskname.text")));
        // Each task of B-001 has a single run, so every status text ends with a count of 1
        // followed by the state of that run.
        assertTrue(((String) card(v, 0, "excutestatus.text")).endsWith(" 执行第 1 次，执行失败。"));
        assertTrue(((String) card(v, 1, "excutestatus.text")).endsWith(" 执行第 1 次，执行成功。"));
        assertTrue(((String) card(v, 2, "excutestatus.text")).endsWith(" 执行第 1 次，执行中。"));
        assertEquals("The accounting period is closed.", card(v, 0, "detaillog.text"));
        assertEquals("stock pushed", card(v, 1, "detaillog.text"));
        // The failed, succeeded and running cards each get a different icon colour, and only the
        // failed card offers retry.
        assertEquals(Arrays.asList("#fb2323", "#1ba854", "#ffd52e"),
                Arrays.asList(card(v, 0, "vectorap.fc"), card(v, 1, "vectorap.fc"), card(v, 2, "vectorap.fc")));
        assertEquals(Arrays.asList(true, false, false),
                Arrays.asList(v.isVisible("retry", 0), v.isVisible("retry", 1), v.isVisible("retry", 2)));

        // an ignored task type is left out
        config = stored("gbs_bgtaskconfig").get(0);
        // Task row 1 of the config is S2; the click on vectorap1 makes the sidebar reload from the
        // changed config, so Push stock drops out.
        config.getDynamicObjectCollection("tasktypeentity").get(1).set("isignore", true);
        put(config);
        v.click("vectorap1");
        assertEquals(Arrays.asList("Sync voucher", "Notify CRM"), names(v));

        // no event arguments: nothing is loaded
        View empty = Host.open("gbs_bgtaskdetailsidebar");
        empty.customEvent("afterShowSlideBill", "afterShowSlideBill", "");
        assertEquals(0, rows(empty, "entryentity"));
    }

    @Test
    void bt16_childBillTypeUsesTheInheritedConfig() {
        // bt_childbill has no config of its own here; the test expects the one stored for BILL to
        // apply, listing S2, the only task run for C-001.
        scenario();
        String id = bill("bt_childbill", "C-001");
        run(KDTX, "S2", "bt_childbill", id, "FAILED", 5, "stock locked");
        View v = sidebar("bt_childbill", id);
        assertEquals(Arrays.asList("Push stock"), names(v));
    }

    @Test
    void bt17_filtersCardsByStatusTab() {
        String[] ids = scenario();
        View v = sidebar(BILL, ids[0]);
        // For B-001, tabs 1, 2 and 3 keep the failed, running and succeeded cards (S1, E1, S2),
        // and tabpageap shows all three again.
        v.selectTab("tabap", "tabpageap1");
        assertEquals(Arrays.asList("Sync voucher"), names(v));
        v.selectTab("tabap", "tabpageap2");
        assertEquals(Arrays.asList("Notify CRM"), names(v));
        v.selectTab("tabap", "tabpageap3");
        assertEquals(Arrays.asList("Push stock"), names(v));
        v.selectTab("tabap", "tabpageap");
        assertEquals(3, rows(v, "entryentity"));

        // no bill shown yet: the tabs change nothing
        View empty = Host.open("gbs_bgtaskdetailsidebar");
        empty.selectTab("tabap", "tabpageap1");
        assertEquals(0, rows(empty, "entryentity"));
    }

    @Test
    void bt18_retriesOneFailedTask() {
        String[] ids = scenario();
        // B-003 has two failed tasks. Answering No must keep the two stored E1 runs, B-001's
        // running one and B-003's failed one, unchanged.
        View v = sidebar(BILL, ids[2]);
        assertEquals(Arrays.asList("Notify CRM", "Sync voucher"), names(v));
        v.rowClick("entryentity", 0);
        v.click("retry");
        assertEquals("是否确认重试该任务？", v.lastConfirm());
        v.answer(MessageBoxResult.No);
        assertEquals(2, stored(EVT).size());

        v.click("retry");
        v.answer(MessageBoxResult.Yes);
        // Yes stores a third E1 run for B-003 in RUNNING state, and after that the cards are
        // listed with Sync voucher first.
        DynamicObject rerun = stored(EVT).get(2);
        assertEquals(Arrays.asList("E1", ids[2], "RUNNING"),
                Arrays.asList(rerun.getString("tasknumber"), rerun.getString("billid"), rerun.getString("status")));
        assertEquals(Arrays.asList("Sync voucher", "Notify CRM"), names(v));

        // Row 0 is now the failed S1; its retry stores a running S1 run that also carries the bill
        // type, after which neither card offers retry.
        v.rowClick("entryentity", 0);
        v.click("retry");
        v.answer(MessageBoxResult.Yes);
        DynamicObject kdtxRerun = stored(KDTX).get(stored(KDTX).size() - 1);
        assertEquals(Arrays.asList("S1", BILL, ids[2], "RUNNING"), Arrays.asList(kdtxRerun.getString("tasknumber"),
                kdtxRerun.getString("billtype"), kdtxRerun.getString("billid"), kdtxRerun.getString("status")));
        assertFalse(v.isVisible("retry", 0) || v.isVisible("retry", 1));
    }

    @Test
    void bt19_opensTheRunsDialogOfATask() {
        String[] ids = scenario();
        View v = sidebar(BILL, ids[0]);
        // Row 1 of B-001 is Push stock, an async service, so the dialog gets task number S2 and
        // srcInfo kdtx.
        v.rowClick("entryentity", 1);
        v.click("detail");
        FormShowParameter p = v.lastChild().getFormShowParameter();
        assertEquals("gbs_bgtaskdetailentry", p.getFormId());
        assertEquals(Arrays.asList(BILL, ids[0], "S2", "kdtx"), Arrays.asList(p.getCustomParam("billType"),
                p.getCustomParam("billId"), p.getCustomParam("taskNumber"), p.getCustomParam("srcInfo")));

        // a sidebar without cards opens nothing
        View empty = Host.open("gbs_bgtaskdetailsidebar");
        // Without cards there is no row to act on, so detail opens no child form.
        empty.click("detail");
        assertTrue(empty.children().isEmpty());
    }

    @Test
    void bt20_runsDialogListsRunsAndShowsEachLog() {
        String[] ids = scenario();
        // The extra run gives B-002 three S1 runs, from 300, 240 and 200 minutes ago. The expected
        // rows put the newest first: FAILED, SUCCESS, FAILED. The log shown at first is row 0's,
        // lock wait, and row 2 shows timeout.
        run(KDTX, "S1", BILL, ids[1], "FAILED", 200, "lock wait");
        View v = sidebar(BILL, ids[1]);
        v.rowClick("entryentity", 0);
        v.click("detail");
        View runs = v.lastChild();
        assertEquals(3, rows(runs, "entryentity"));
        assertEquals(Arrays.asList("FAILED", "SUCCESS", "FAILED"), Arrays.asList(runs.controlState("entryentity", "0:labelap1.text"),
                runs.controlState("entryentity", "1:labelap1.text"), runs.controlState("entryentity", "2:labelap1.text")));
        assertEquals("lock wait", runs.controlState("htmlap", "html"));
        runs.rowClick("entryentity", 2);
        assertEquals("timeout", runs.controlState("htmlap", "html"));

        // a dialog opened without its task number stays empty
        FormShowParameter p = new FormShowParameter();
        p.setFormId("gbs_bgtaskdetailentry");
        p.setCustomParam("billType", BILL);
        p.setCustomParam("billId", ids[1]);
        // Without taskNumber the dialog loads no runs, so the html control is never set.
        View bare = Host.open(p);
        assertNull(bare.controlState("htmlap", "html"));
    }
}
