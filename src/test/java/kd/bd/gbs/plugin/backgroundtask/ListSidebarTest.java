/*
 * Drives the failed-task sidebar through the shared fixture. Each test first builds data with
 * scenario(), tasks(), bill() or run(), then opens the bill list and the sidebar. It acts on the
 * sidebar with clicks, row clicks and custom events, and checks the cards in its entryentity grid
 * or the records stored behind them. Clicking vectorap1 reloads the cards after stored settings,
 * config, grants or bills change, so each reload reflects the data put just before it.
 */
package kd.bd.gbs.plugin.backgroundtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Grants;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** BT11-BT15: the list sidebar of failed background tasks, opened beside the test bill type's list. */
class ListSidebarTest extends BgTaskFixture {

    /** The bill list (which tells the sidebars its bill type and page) and its sidebar. */
    private View list;

    /**
     * Order matters here: the list is opened before the sidebar, and calling this again replaces
     * the list that bt15 compares page ids against.
     */
    private View sidebar() {
        list = Host.openList(BILL);
        return Host.open("gbs_bgtasklistsidebar");
    }

    /**
     * Bill ids of the cards in card order, read from the textfield column of entryentity.
     */
    private static List<Object> billIds(View v) {
        return column(v, "entryentity", "textfield");
    }

    @Test
    void bt11_showsBillsWhoseTasksFailed() {
        String[] ids = scenario();
        View v = sidebar();
        // ids[1] never shows and ids[2] comes before ids[0], so the cards do not follow scenario
        // order; ids[3] appears only once the history window is widened below.
        assertEquals(Arrays.asList(ids[2], ids[0]), billIds(v));
        assertEquals("B-003", card(v, 0, "businessnumber.text"));
        assertEquals("2 个服务失败：Sync voucher Notify CRM ", card(v, 0, "detailinfo.text"));
        // Only the card with two failed services gets a retry.fc value; the single-failure card
        // leaves it null, and bt14 shows that only the single-failure card can be retried.
        assertEquals("#999999", card(v, 0, "retry.fc"));
        assertEquals("B-001", card(v, 1, "businessnumber.text"));
        assertEquals("1 个服务失败：Sync voucher ", card(v, 1, "detailinfo.text"));
        assertNull(card(v, 1, "retry.fc"));
        // Only the tail is checked (a time of day with optional seconds), so the test depends
        // neither on a date format nor on the clock.
        assertTrue(((String) card(v, 1, "excutetime.text")).matches(".+ \\d\\d:\\d\\d(:\\d\\d)?"));

        // days of history from the global settings
        DynamicObject global = BusinessDataServiceHelper.newDynamicObject("gbs_globalconfig");
        global.set("id", 1010L);
        global.set("lastday", 60);
        put(global);
        // The reload picks up the 60 days from the stored settings and appends ids[3] after the
        // two cards already shown.
        v.click("vectorap1");
        assertEquals(Arrays.asList(ids[2], ids[0], ids[3]), billIds(v));

        // the permission filter: without a grant nothing shows, then the bills of the granted org, all for an admin
        DynamicObject config = stored("gbs_bgtaskconfig").get(0);
        config.set("isperm", true);
        put(config);
        v.click("vectorap1");
        // With isperm on and no grant yet, the reload shows no card at all.
        assertEquals(0, rows(v, "entryentity"));
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("id", 100L);
        put(org);
        // Only bill ids[0] is moved to org 100, so the grant on that org for BILL lets exactly
        // that card through.
        DynamicObject b1 = Store.get(BILL, ids[0]);
        b1.set("org", 100L);
        put(b1);
        Grants.grant(USER, null, BILL, null, 100L);
        v.click("vectorap1");
        assertEquals(Arrays.asList(ids[0]), billIds(v));
        // As admin the permission filter no longer narrows the cards, so all three bills in the
        // window show.
        Grants.admin(USER);
        v.click("vectorap1");
        assertEquals(3, rows(v, "entryentity"));
    }

    @Test
    void bt11_billTypeWithoutConfigShowsNothing() {
        // No gbs_bgtaskconfig is stored for BILL here, unlike after scenario(), whose config bt11
        // edits; so even a failed run gives an empty sidebar.
        tasks();
        String id = bill(BILL, "B-001");
        run(KDTX, "S1", BILL, id, "FAILED", 10, "x");
        assertEquals(0, rows(sidebar(), "entryentity"));
    }

    @Test
    void bt12_clearsCards() {
        scenario();
        View v = sidebar();
        assertEquals(2, rows(v, "entryentity"));
        // The sideslippingFlex event empties the grid, and firing it again on an empty grid still
        // leaves zero rows.
        v.customEvent("sideslippingFlex", "sideslippingFlex", "");
        assertEquals(0, rows(v, "entryentity"));
        v.customEvent("sideslippingFlex", "sideslippingFlex", "");
        assertEquals(0, rows(v, "entryentity"));
    }

    @Test
    void bt13_ignoresBillForCurrentUser() {
        String[] ids = scenario();
        View v = sidebar();
        // Row 1 is the ids[0] card, as bt11's order shows.
        v.rowClick("entryentity", 1);
        v.click("ignore");
        assertEquals("忽略后不再显示，管理后台仍可查看异常信息。", v.lastConfirm());
        // Answering No only shows one tip and stores no ignore record.
        v.answer(MessageBoxResult.No);
        assertEquals(Arrays.asList("取消忽略。"), v.tips());
        assertEquals(0, stored("gbs_ignoreinfo").size());

        v.click("ignore");
        v.answer(MessageBoxResult.Yes);
        DynamicObject ignored = stored("gbs_ignoreinfo").get(0);
        assertEquals(USER, ignored.getLong("operator"));
        assertEquals(BILL, ignored.getString("ignorebilltype"));
        assertEquals(ids[0], ignored.getString("ignorebillid"));
        // The record ties the ignore to user, bill type and bill id, and the ids[0] card leaves
        // the grid right away, leaving ids[2].
        assertEquals("A", ignored.getString("billstatus"));
        assertEquals(Arrays.asList(ids[2]), billIds(v));
    }

    @Test
    void bt14_retriesTheOneFailedTask() {
        String[] ids = scenario();
        View v = sidebar();
        // Row 0 is the two-failure card, so retry refuses with a tip and opens no confirmation.
        v.rowClick("entryentity", 0);
        v.click("retry");
        assertEquals(Arrays.asList("该单据存在多条任务失败，请到单据详情页逐条查看并重试。"), v.tips());
        assertNull(v.lastConfirm());

        v.rowClick("entryentity", 1);
        v.click("retry");
        assertEquals("是否确认重试该任务？", v.lastConfirm());
        v.answer(MessageBoxResult.Yes);
        // The retry appends a new KDTX record, so the last one is the rerun of S1 for ids[0],
        // already RUNNING; the ids[0] card is gone afterwards.
        DynamicObject last = stored(KDTX).get(stored(KDTX).size() - 1);
        assertEquals(Arrays.asList("S1", ids[0], "RUNNING"),
                Arrays.asList(last.getString("tasknumber"), last.getString("billid"), last.getString("status")));
        assertEquals(Arrays.asList(ids[2]), billIds(v));
    }

    @Test
    void bt15_opensDetailSidebarOnTheBillList() {
        String[] ids = scenario();
        View v = sidebar();
        v.rowClick("entryentity", 1);
        v.click("businessnumber");
        // Clicking the bill number sends three client actions in this order, and the third is
        // addressed to the bill list's page rather than the sidebar's.
        assertEquals(Arrays.asList("setSlideBillFormId", "showSlideBill", "sendFormAction"),
                Arrays.asList(v.clientActions().get(0)[0], v.clientActions().get(1)[0], v.clientActions().get(2)[0]));
        assertEquals(list.getPageId(), v.clientActions().get(2)[1]);
        // The detail sidebar opens as a child of the list and carries bill type and bill id as
        // custom params.
        View detail = list.lastChild();
        assertEquals("gbs_bgtaskdetailsidebar", detail.getFormShowParameter().getFormId());
        assertEquals(BILL, detail.getFormShowParameter().getCustomParam("billType"));
        assertEquals(ids[0], detail.getFormShowParameter().getCustomParam("billId"));

        // the slide bill shown, the front end reports it with the bill: its tasks show (BT16)
        detail.customEvent("afterShowSlideBill", "afterShowSlideBill",
                "{\"params\":{\"billType\":\"" + BILL + "\",\"billNo\":\"B-001\",\"id\":\"" + ids[0] + "\"}}");
        assertEquals(3, rows(detail, "entryentity"));
    }
}
