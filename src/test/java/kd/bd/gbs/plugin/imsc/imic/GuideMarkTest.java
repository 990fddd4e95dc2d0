/*
 * Drives the init guide page through org switching, marking and unmarking tasks for one org or for
 * several, filling in check results, and the org picker's progress columns. Each test stores a
 * scheme through the inherited fixture, assigns orgs, opens one or more pages, acts on them and
 * then reads back tips, successes, errors, child forms and stored records. The helpers here turn
 * stored progress units and check results into "item@org" strings, so one list comparison checks
 * both which records exist and in what order.
 */
package kd.bd.gbs.plugin.imsc.imic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Ctx;
import kd.bos.standin.Grants;
import kd.bos.standin.View;

/** IG11-IG14, IG19, IG24: switching the org, marking tasks (one org or several), check results and the org list. */
class GuideMarkTest extends GuideFixture {
    /**
     * Tip expected when a mark, unmark or check-result action finds no selected row; several tests
     * compare against it.
     */
    static final String NOTHING_SELECTED = "请选择初始化任务清单列表数据。";

    /**
     * Primary keys of the rows an org picker lists, in display order, for comparing with expected
     * org ids.
     */
    private static List<Object> orgs(ListView list) {
        List<Object> l = new ArrayList<>();
        for (DynamicObject o : list.rows()) {
            l.add(o.getPkValue());
        }
        return l;
    }

    /**
     * Reads the id of the org field's current value, so the field must hold an org object when
     * this is called.
     */
    private static long org(View v) {
        return ((DynamicObject) v.getModel().getValue("org")).getLong("id");
    }

    /** The progress units as "item name@org number". */
    private static List<String> units() {
        List<String> l = new ArrayList<>();
        for (DynamicObject u : stored("imic_progressunit")) {
            l.add(u.getString("initialschemeentryid.itemname") + "@" + u.getString("org.number"));
        }
        return l;
    }

    /**
     * Check-result records as "task item name@dispatch org number", in stored order, so a test can
     * see which orgs' results survive an unmark.
     */
    private static List<String> checkResults() {
        List<String> l = new ArrayList<>();
        for (DynamicObject r : stored("imic_checkresultrecord")) {
            l.add(r.getString("inittask.itemname") + "@" + r.getString("dispatchorg.number"));
        }
        return l;
    }

    /**
     * Stores a passing check result for one task and org, the record that unmarking is expected to
     * delete.
     */
    private static void checkResult(DynamicObject scheme, DynamicObject item, long org) {
        put("imic_checkresultrecord", "initscheme", scheme, "inittask", item, "dispatchorg", org, "checkresult", "pass");
    }

    @Test
    void ig11_switchesTheOrgThroughItsList() {
        // O1 finishes a1 of S1 while O2 has nothing done, so switching from O1 to O2 turns a1 from
        // A back to B.
        DynamicObject s = put(scheme("S1", true, false, "A"));
        assign(s, org1, org2);
        done(s, item(s, 0, 0), org1);
        DynamicObject s2 = scheme("S2", true, false, "A");
        // S2 drops its first step, so its first shown step holds b1, which tells S2's tasks apart
        // from S1's.
        s2.getDynamicObjectCollection("itemgroup").remove(0);
        put(s2);
        assign(s2, org3);
        View v = open();
        ListView list = v.f7("org");
        assertEquals(Arrays.asList(org1, org2), orgs(list));
        list.selectIds(org2);
        list.ok();
        // Picking an org first asks for confirmation; the org stays O1 until the answer is Yes,
        // and then the page reloads for O2.
        assertEquals("切换组织将重新加载初始化页面，请确认是否操作。", v.lastConfirm());
        assertEquals(org1, org(v));
        v.answer(MessageBoxResult.Yes);
        assertEquals(org2, org(v));
        assertEquals(Arrays.asList("a1:B", "a2:B"), names(v));

        // an org with another scheme of the app, then one with none
        v.setValue("org", org3);
        // Setting O3 directly loads S2, the scheme assigned to O3, and shows its first step.
        assertEquals(s2.getPkValue(), ((DynamicObject) v.getModel().getValue("initialscheme")).getPkValue());
        assertEquals(Arrays.asList("b1:B"), names(v));
        // An org without a scheme of the app is refused with an error, and the field falls back to
        // O3.
        v.setValue("org", org("O4", orgView));
        assertEquals(Collections.singletonList("该组织下未找到初始化方案，请联系管理员在“实施服务云-初始化管理中心”中进行初始化方案设置。"), v.errors());
        assertEquals(org3, org(v));
    }

    @Test
    void ig11_anOrgOnAnotherSchemeShowsItsCaliber() {
        // S1 uses caliber B and S2 uses A; after the switch to O2, progress follows S2: one of
        // four items done gives 25 on the bar, and one of step A's two gives 50%.
        DynamicObject s = put(scheme("S1", true, false, "B"));
        assign(s, org1);
        done(s, item(s, 0, 0), org1);
        DynamicObject s2 = put(scheme("S2", true, false, "A"));
        assign(s2, org2);
        done(s2, item(s2, 0, 1), org2);
        View v = open();
        v.setValue("org", org2);
        assertEquals(Arrays.asList(25, "50%"), Arrays.asList(percent(v, "progressbarap"), text(v, "schedule")));
        // A refresh keeps the same figures, and the org picker's first row shows 25% in its single
        // init-percent column.
        v.operate("refresh");
        assertEquals(Arrays.asList(25, "50%"), Arrays.asList(percent(v, "progressbarap"), text(v, "schedule")));
        assertEquals("25%", String.valueOf(v.f7("org").cells().get(0).get("org_initpercent")));
    }

    @Test
    void ig12_marksTheSelectedTasksDone() {
        // Two pages are opened before anything is marked, so the second one keeps stale task
        // states.
        DynamicObject s = put(scheme("S1", true, false, "A"));
        assign(s, org1);
        View v = open();
        View other = open();
        v.operate("markcomplete");
        assertEquals(Collections.singletonList(NOTHING_SELECTED), v.tips());
        // Selecting rows 0 and 1 marks a1 and a2, storing one progress unit each for O1 with the
        // current user as completer.
        v.rowClick(LIST, 0, 1);
        v.operate("markcomplete");
        assertEquals(Collections.singletonList("标记成功。"), v.successes());
        assertEquals(Arrays.asList("a1:A", "a2:A"), names(v));
        assertEquals(Arrays.asList("a1@O1", "a2@O1"), units());
        assertEquals(USER, stored("imic_progressunit").get(0).getLong("completeduser"));

        // a page that still shows a1 undone: the service refuses
        other.rowClick(LIST, 0);
        other.operate("markcomplete");
        assertEquals(Collections.singletonList("任务项已被标记完成，请刷新界面重试"), other.errors());

        // no org chosen
        v.setValue("org", null);
        v.rowClick(LIST, 0);
        v.operate("markcomplete");
        assertEquals("初始化组织为空不允许进行标记，请选择初始化组织。", v.tips().get(1));
    }

    @Test
    void ig13_unmarksTasksAndDropsTheirCheckResults() {
        DynamicObject s = put(scheme("S1", true, false, "A"));
        assign(s, org1, org2);
        // Both orgs start with a1 done and a passing check result, so the unmark can be seen to
        // affect only the page's org.
        for (long org : new long[]{org1, org2}) {
            done(s, item(s, 0, 0), org);
            checkResult(s, item(s, 0, 0), org);
        }
        View v = open();
        v.operate("markuncomplete");
        assertEquals(Collections.singletonList(NOTHING_SELECTED), v.tips());
        // Unmarking a1 in O1 deletes O1's progress unit and its check result, and leaves O2's pair
        // in place.
        v.rowClick(LIST, 0);
        v.operate("markuncomplete");
        assertEquals(Collections.singletonList("取消标记成功。"), v.successes());
        assertEquals(Arrays.asList("a1:B", "a2:B"), names(v));
        assertEquals(Arrays.asList("a1@O2"), units());
        assertEquals(Arrays.asList("a1@O2"), checkResults());
    }

    @Test
    void ig14_batchMarksTasksForSeveralOrgs() {
        DynamicObject s = put(scheme("S1", true, false, "A"));
        assign(s, org1, org2, org3);
        // The user gets the guide's two permissions for O1 and O2 only, and the batch org picker
        // then offers just those two, not O3.
        Grants.grant(USER, APP, GUIDE, "3FWRQ6W3J9=V", org1, org2);
        Grants.grant(USER, APP, GUIDE, "3FWRS3L87R36", org1, org2);
        // A check result for a1 in O2 is stored so the later batch unmark can be seen to remove
        // it.
        checkResult(s, item(s, 0, 0), org2);
        View v = open();
        v.rowClick(LIST, 0, 1);
        // Batch actions open an org picker as the page's latest child, and the marks are applied
        // only when its selection is confirmed.
        v.operate("batchmarkcomplete");
        ListView list = (ListView) v.lastChild();
        assertEquals(Arrays.asList(org1, org2), orgs(list));
        list.selectIds(org1, org2);
        list.ok();
        assertEquals(Collections.singletonList("批量标记成功。"), v.successes());
        // Two tasks times two orgs gives four progress units.
        assertEquals(Arrays.asList("a1@O1", "a2@O1", "a1@O2", "a2@O2"), units());
        assertEquals(Arrays.asList("a1:A", "a2:A"), names(v));

        // batch unmark for O2 drops its check results too
        v.rowClick(LIST, 0);
        v.operate("batchmarkuncomplete");
        list = (ListView) v.lastChild();
        list.selectIds(org2);
        list.ok();
        assertEquals("批量取消成功。", v.successes().get(1));
        assertEquals(Arrays.asList("a1@O1", "a2@O1", "a2@O2"), units());
        assertEquals(Collections.emptyList(), checkResults());

        // the org list closed without a choice changes nothing
        v.rowClick(LIST, 0);
        v.operate("batchmarkuncomplete");
        v.lastChild().close();
        assertEquals(3, units().size());
    }

    @Test
    void ig19_checkUsersFillInTheCheckResult() {
        DynamicObject s = put(scheme("S1", true, false, "A"));
        assign(s, org1);
        done(s, item(s, 0, 0), org1);
        Ctx.login(8L);
        Ctx.login(USER);
        // a1 is dispatched to O1 with user 8 responsible and both users as checkers, and user 8
        // also gets the guide permission for O1.
        put("imic_taskdispatchrecord", "initscheme", s, "dispatchorg", new Object[]{org1}, "chargeuser", 8L,
                "checkuser", new Object[]{USER, 8L}, "inittask", item(s, 0, 0));
        Grants.grant(8L, APP, GUIDE, PERM, org1);
        View v = open();
        // The first click has nothing selected, and the second selects a2, which has no dispatch
        // record; each gives its own tip and opens no dialog.
        v.click("fillcheckresult");
        v.rowClick(LIST, 1);
        v.click("fillcheckresult");
        assertEquals(Arrays.asList(NOTHING_SELECTED, "责任人不能为空，请先下达任务。"), v.tips());
        assertTrue(v.children().isEmpty());

        // another check user fills it in; the dialog gets the tasks, org and scheme
        Ctx.login(8L);
        View w = open();
        w.rowClick(LIST, 0);
        w.click("fillcheckresult");
        View dialog = w.lastChild();
        Map<String, Object> params = dialog.getFormShowParameter().getCustomParams();
        assertEquals(Arrays.asList("imic_taskcheckresult", Collections.singletonList(id(item(s, 0, 0))), org1, s.getPkValue()),
                Arrays.asList(dialog.getFormShowParameter().getFormId(), params.get("taskids"), params.get("org"), params.get("schemeid")));

        // meanwhile user 7 is kept out
        Ctx.login(USER);
        v.rowClick(LIST, 0);
        v.click("fillcheckresult");
        assertEquals("User 8正在编辑该检查记录，请稍后再试或联系系统管理员。", v.tips().get(2));
        assertTrue(v.children().isEmpty());

        // Closing the dialog with pass writes the result into row 0 of user 8's page, and
        // afterwards the test user can open the dialog.
        Ctx.login(8L);
        dialog.closeWith("pass");
        assertEquals("pass", w.getModel().getValue("checkresult", 0));
        Ctx.login(USER);
        v.click("fillcheckresult");
        assertEquals("imic_taskcheckresult", v.lastChild().getFormShowParameter().getFormId());
    }

    @Test
    void ig24_theOrgListShowsEachOrgsProgress() {
        // Caliber C gives an all-items column and a must-items column; O1, with a1 done, has 1 of
        // 4 items (25%) and 1 of 2 must items (50%), while O2 has 0% in both.
        DynamicObject s = put(scheme("S1", true, false, "C"));
        assign(s, org1, org2);
        done(s, item(s, 0, 0), org1);
        List<Map<String, Object>> cells = open().f7("org").cells();
        assertEquals(Arrays.asList("number", "name", "org_percent", "org_mustpercent"), new ArrayList<>(cells.get(0).keySet()));
        assertEquals(Arrays.asList("O1", "25%", "50%"), Arrays.asList(cells.get(0).get("number"), String.valueOf(cells.get(0).get("org_percent")),
                String.valueOf(cells.get(0).get("org_mustpercent"))));
        assertEquals(Arrays.asList("0%", "0%"), Arrays.asList(String.valueOf(cells.get(1).get("org_percent")),
                String.valueOf(cells.get(1).get("org_mustpercent"))));

        // one column for the other calibers: all items under caliber A
        put(s, "defaultcaliber", "A");
        cells = open().f7("org").cells();
        assertEquals(Arrays.asList("number", "name", "org_initpercent"), new ArrayList<>(cells.get(0).keySet()));
        assertEquals("25%", String.valueOf(cells.get(0).get("org_initpercent")));
    }

    @Test
    void ig24_withoutMustItemsAnOrgWithoutProgressHasItsMustItemsDone() {
        DynamicObject s = scheme("S1", true, false, "C");
        // Clearing the must flag on a1 and b1 leaves no must items; O2, with nothing done, then
        // shows 0% overall but 100% for must items.
        item(s, 0, 0).set("initconfigmustset", false);
        item(s, 1, 0).set("initconfigmustset", false);
        assign(put(s), org1, org2);
        Map<String, Object> cells = open().f7("org").cells().get(1);
        assertEquals(Arrays.asList("0%", "100%"), Arrays.asList(String.valueOf(cells.get("org_percent")), String.valueOf(cells.get("org_mustpercent"))));
    }
}
