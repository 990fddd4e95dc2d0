/*
 * Tests the portal flow card as a user drives it. Each test stores flows and card configs through
 * the inherited Flows helpers, opens the card with Host.openCard, then clicks its bars or fires
 * events on the cusflow graph control. It then checks the control's last message, the stored card
 * config, the edit locks and the child views the card opened. Each child view is taken with
 * lastChild, so every assertion relies on the click just before it having opened that view.
 */
package kd.bd.gbs.plugin.flowcard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportShowParameter;
import kd.bos.standin.Ctx;
import kd.bos.standin.Grants;
import kd.bos.standin.Host;
import kd.bos.standin.Locks;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** FC7-FC13: the portal flow card (gbs_flowcard) and the editor it opens under an edit lock. */
class FlowCardTest extends Flows {

    /**
     * Keeps each graphData entry's id in the order sent, so a test can assert the draw order; on a
     * card that sent nothing, sent gives null and this throws a NullPointerException.
     */
    private static List<Long> drawn(View card) {
        return sentData(card).getJSONArray("graphData").stream().map(g -> ((JSONObject) g).getLong("id")).collect(Collectors.toList());
    }

    /**
     * Fixed order add, edit, sort, refresh, add-flow, custom; the boolean arrays in fc8 are
     * compared against it position by position.
     */
    private static boolean[] panels(View card) {
        return new boolean[]{card.isVisible("addpanel"), card.isVisible("editpanel"), card.isVisible("sortpanel"),
            card.isVisible("refreshpanel"), card.isVisible("addflowpanel"), card.isVisible("custompanel")};
    }

    /**
     * Closing the editor only sends cancelEdit to the graph control; the control's cancelEdit
     * reply decides whether a confirm shows, whether the editor closes and whether the flow's lock
     * is released.
     */
    @Test
    void fc7_leavingTheEditorAsksThenReleasesTheLock() {
        Long id = flow("Order flow");
        Grants.admin(USER);
        // Clicking editbar opens the editor as the card's newest child and takes the lock that is
        // checked below.
        View card = Host.openCard(card("demo_sales", String.valueOf(id)), true);
        card.click("editbar");
        View editor = card.lastChild();
        editor.close();
        assertFalse(editor.isClosed());
        assertEquals("cancelEdit", sent(editor).getString("method"));
        // Reply shaped as data.graphData.isChange; true reports unsaved changes and so brings up
        // the confirm.
        JSONObject changed = new JSONObject().fluentPut("data", new JSONObject().fluentPut("graphData", new JSONObject().fluentPut("isChange", true)));
        event(editor, "cancelEdit", changed);
        assertEquals("流程图未保存，确认退出？", editor.lastConfirm());
        editor.answer(MessageBoxResult.Cancel);
        assertFalse(editor.isClosed());
        assertNotNull(Locks.info(String.valueOf(id), "default_netctrl", "gbs_flowscheme"));

        // Sending the same reply again brings the confirm back, and this time Yes closes the
        // editor, frees the lock and clears the card's flag.
        event(editor, "cancelEdit", changed);
        editor.answer(MessageBoxResult.Yes);
        assertTrue(editor.isClosed());
        assertNull(Locks.info(String.valueOf(id), "default_netctrl", "gbs_flowscheme"));
        // The key is the flow id, the user id and "isLocked" joined as text, with "" forcing
        // string concatenation: flow 5 and user 7 give "57isLocked".
        assertNull(card.getPageCache().get(id + "" + USER + "isLocked"));
        // the card is drawn again
        assertEquals("initGraph", sent(card).getString("method"));

        // no unsaved change: it closes without asking
        card.click("editbar");
        editor = card.lastChild();
        editor.close();
        // With isChange false, the reply alone closes the editor, with no confirm to answer.
        event(editor, "cancelEdit", new JSONObject().fluentPut("data", new JSONObject().fluentPut("graphData", new JSONObject().fluentPut("isChange", false))));
        assertTrue(editor.isClosed());
    }

    /**
     * The flows are drawn in the order the card's flowids lists them, b before a here.
     */
    @Test
    void fc8_cardDrawsItsFlowsAndThePanelsOfItsMode() {
        Long a = flow("Order flow");
        Long b = flow("Stock flow");
        Object id = card("demo_sales", b + "," + a);
        Grants.admin(USER);
        View card = Host.openCard(id, true);
        // The first initGraph carries openType view and the theme colour that Flows.setUp stores
        // on the user.
        assertEquals("initGraph", sent(card).getString("method"));
        assertEquals(Arrays.asList(b, a), drawn(card));
        assertEquals("view", sentData(card).getString("openType"));
        assertEquals("#276ff5", sentData(card).getString("theme"));
        // As admin, in mode true with two flows, the add, edit, sort and custom panels show.
        assertArrayEquals(new boolean[]{true, true, true, false, false, true}, panels(card));

        Grants.reset();
        assertArrayEquals(new boolean[]{false, false, false, true, false, true}, panels(Host.openCard(id, false)));
        // one flow, not an admin: no sort and no edit icon
        assertArrayEquals(new boolean[]{true, false, false, false, false, true}, panels(Host.openCard(card(null, "" + a), true)));
        // an empty card offers to add flows in the designer only, and draws nothing
        card = Host.openCard(card(null, ""), true);
        assertArrayEquals(new boolean[]{false, false, false, false, true, false}, panels(card));
        // An empty flowids sends no initGraph, so the control's data stays null.
        assertNull(sent(card));
        assertArrayEquals(new boolean[]{false, false, false, true, false, false}, panels(Host.openCard(card(null, ""), false)));
    }

    /**
     * Both add bars open the gbs_flowscheme list with the card's flows preselected. OK replaces
     * the flows with the selection, in the order it was selected, then stores them and redraws.
     */
    @Test
    void fc9_cardChoosesItsFlows() {
        Long a = flow("Order flow");
        Long b = flow("Stock flow");
        Object id = card("demo_sales", String.valueOf(a));
        View card = Host.openCard(id, true);
        card.click("addflowbar");
        ListView list = (ListView) card.lastChild();
        assertEquals("gbs_flowscheme", list.getBillFormId());
        assertEquals(Arrays.asList(a), Arrays.asList(list.getSelectedRows().getPrimaryKeyValues()));
        list.selectIds(b);
        list.ok();
        assertEquals("Stock flow", card.controlState("title", "text"));
        // With one flow chosen, the title is that flow's name, stored in the config as localized
        // text with a zh_CN entry.
        assertEquals("[zh_CN=Stock flow]", config(id, "cardtitle"));
        assertEquals(String.valueOf(b), config(id, "flowids"));
        assertEquals(Arrays.asList(b), drawn(card));

        card.click("firstaddflowbar");
        list = (ListView) card.lastChild();
        list.selectIds(b, a);
        list.ok();
        assertEquals(b + "," + a, config(id, "flowids"));
        assertEquals(Arrays.asList(b, a), drawn(card));
        // a cancelled list, or no flow chosen, keeps the flows
        card.click("addflowbar");
        card.lastChild().close();
        card.click("addflowbar");
        list = (ListView) card.lastChild();
        list.selectIds();
        list.ok();
        assertEquals(b + "," + a, config(id, "flowids"));
    }

    /**
     * Trace from a,b,c: row 2 is c, and the ups give a,c,b then c,a,b; the third up finds c at the
     * top and leaves it there. Row 1 is then a, down gives c,b,a, and OK stores and redraws that
     * order.
     */
    @Test
    void fc10_cardSortsItsFlows() {
        Long a = flow("Order flow");
        Long b = flow("Stock flow");
        Long c = flow("Cash flow");
        Object id = card("demo_sales", a + "," + b + "," + c);
        View card = Host.openCard(id, true);
        card.click("sortbar");
        View sort = card.lastChild();
        sort.rowClick("entryentity", 2);
        sort.click("btnup");
        sort.click("btnup");
        sort.click("btnup");
        sort.rowClick("entryentity", 1);
        sort.click("btndown");
        sort.click("btnok");
        assertEquals(c + "," + b + "," + a, config(id, "flowids"));
        assertEquals(Arrays.asList(c, b, a), drawn(card));
        // Closing the sort dialog without OK leaves the stored order as it was.
        card.click("sortbar");
        card.lastChild().close();
        assertEquals(c + "," + b + "," + a, config(id, "flowids"));
    }

    /**
     * The first listed id, a, is the active flow: editbar opens gbs_flowedit with flowid a, locks
     * a for the current user and sets the card's flag to "1".
     */
    @Test
    void fc11_cardOpensTheActiveFlowUnderAnEditLock() {
        Long a = flow("Order flow");
        Object id = card("demo_sales", a + ",1001");
        View card = Host.openCard(id, true);
        card.click("editbar");
        View editor = card.lastChild();
        assertEquals("gbs_flowedit", editor.getFormShowParameter().getFormId());
        assertEquals(a, editor.getFormShowParameter().getCustomParam("flowid"));
        assertEquals(String.valueOf(USER), Locks.info(String.valueOf(a), "default_netctrl", "gbs_flowscheme").get("userid"));
        assertEquals("1", card.getPageCache().get(a + "" + USER + "isLocked"));

        // another user's card is refused while the editor is open
        Ctx.login(8L);
        View other = Host.openCard(id, true);
        other.click("editbar");
        assertEquals(Arrays.asList(Store.get("gbs_flowscheme", a).getString("number") + "：User 7正在PC端编辑该记录，请稍后再试或联系系统管理员。"),
                other.errors());
        assertTrue(other.children().isEmpty());
        // a preset flow opens read-only without a lock
        event(other, "changeLabel", new JSONObject().fluentPut("id", "1001"));
        other.click("editbar");
        assertEquals(true, other.lastChild().getFormShowParameter().getCustomParam("ispreset"));
        assertNull(Locks.info("1001", "default_netctrl", "gbs_flowscheme"));
    }

    /**
     * changeLabel stores the active id in the main view's page cache under the app id plus
     * "_crtflowid", or "home_crtflowid" when the card has no app. A refresh then sends it back as
     * activeId.
     */
    @Test
    void fc12_cardRemembersTheActiveFlow() {
        Long a = flow("Order flow");
        Long b = flow("Stock flow");
        View card = Host.openCard(card("demo_sales", a + "," + b), true);
        event(card, "changeLabel", new JSONObject().fluentPut("id", String.valueOf(b)));
        assertEquals(String.valueOf(b), card.getMainView().getPageCache().get("demo_sales_crtflowid"));
        card.click("refreshbar");
        assertEquals(String.valueOf(b), sentData(card).getString("activeId"));
        View home = Host.openCard(card(null, a + "," + b), false);
        event(home, "changeLabel", new JSONObject().fluentPut("id", String.valueOf(a)));
        assertEquals(String.valueOf(a), home.getMainView().getPageCache().get("home_crtflowid"));
    }

    /**
     * Each clickNode opens a target by jumpType: app resolves a menu to its form, link sends the
     * URL as a client action, report opens in the app's tab, and bill follows the user's tilemenu
     * setting.
     */
    @Test
    void fc13_clickingANodeOpensItsTarget() {
        View card = Host.openCard(card("demo_sales", String.valueOf(flow("Order flow"))), false);
        event(card, "clickNode", new JSONObject().fluentPut("jumpType", "app").fluentPut("formId", "demo_sales_m1").fluentPut("appId", "demo_sales"));
        assertEquals("demo_salesorder", ((ListView) card.lastChild()).getBillFormId());
        // An app id that matches no app throws KDBizException, and its message names the id.
        KDBizException e = assertThrows(KDBizException.class, () -> event(card, "clickNode",
                new JSONObject().fluentPut("jumpType", "app").fluentPut("formId", "m").fluentPut("appId", "nosuchapp")));
        assertEquals("应用”nosuchapp“不存在。", e.getMessage());
        event(card, "clickNode", new JSONObject().fluentPut("jumpType", "link").fluentPut("formId", "https://example.com/help"));
        // The URL is the second element of the newest client action.
        assertEquals("https://example.com/help", card.clientActions().get(card.clientActions().size() - 1)[1]);

        // classic menus: the app opens first, then the report in its tab
        event(card, "clickNode", new JSONObject().fluentPut("jumpType", "report").fluentPut("formId", "demo_salesreport"));
        View report = card.lastChild();
        assertTrue(report.getFormShowParameter() instanceof ReportShowParameter);
        assertEquals("_submaintab_", report.getFormShowParameter().getOpenStyle().getTargetKey());
        // The app view is registered under the app id joined with the main view's page id, and its
        // form is bos_portal_app.
        View app = (View) card.getView("demo_sales" + card.getMainView().getPageId());
        assertEquals("bos_portal_app", app.getFormShowParameter().getFormId());
        // the app's home page is not opened again: its tab is activated
        event(card, "clickNode", new JSONObject().fluentPut("jumpType", "other").fluentPut("formId", "demo_sales_home"));
        assertEquals("appmiantab", app.controlState("_submaintab_", "activeTab"));
        // A node's cusParam reaches the opened form as its flow_cusparam custom param.
        event(card, "clickNode", new JSONObject().fluentPut("jumpType", "other").fluentPut("formId", "gbs_flowedit").fluentPut("cusParam", "x"));
        assertEquals("x", card.lastChild().getFormShowParameter().getCustomParam("flow_cusparam"));

        // tile menus: a bill list opens in the tile tab, and once
        put(Store.get("bos_user", USER), "tilemenu", true);
        int children = card.children().size();
        JSONObject list = new JSONObject().fluentPut("jumpType", "bill").fluentPut("formId", "demo_salesorder");
        event(card, "clickNode", list);
        ListView orders = (ListView) card.lastChild();
        assertEquals(ShowType.NewTabPage, orders.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("tabap", orders.getFormShowParameter().getOpenStyle().getTargetKey());
        // children + 1 counts only the first click's list; the second click gives that list an
        // activate action as its first client action.
        event(card, "clickNode", list);
        assertEquals(children + 1, card.children().size());
        assertEquals("activate", orders.clientActions().get(0)[0]);
    }
}
