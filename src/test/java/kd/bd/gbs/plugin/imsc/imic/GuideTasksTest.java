/*
 * Exercises the guide page's task area: the task list and cards of the current step, their
 * has-data tags and colours, overall and per-step progress under each caliber, step and step-type
 * navigation, refresh, links to item forms, config urls and cloud resources, and row selection. As
 * the asserted names show, the fixture's scheme has step A with a1 and a2, step B with b1 and step
 * C with c1. Each test builds its state through the fixture, opens a page, drives clicks or
 * operations and then checks control state, visibility and child forms.
 */
package kd.bd.gbs.plugin.imsc.imic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.View;

/** IG6-IG10, IG15-IG18, IG20, IG21: the task list of a step, its tags, progress, steps, links and selection. */
class GuideTasksTest extends GuideFixture {

    /**
     * Stores S1 with the given caliber, assigns it to O1 and opens the page, for tests that need
     * no extra item setup.
     */
    private View openStandard(String caliber) {
        DynamicObject s = put(scheme("S1", true, false, caliber));
        assign(s, org1);
        return open();
    }

    /**
     * Visibility of one per-row control for rows 0 up to rows minus one, so card markers can be
     * compared as a list.
     */
    private static List<Boolean> shown(View v, String key, int rows) {
        List<Boolean> l = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            l.add(v.isVisible(key, i));
        }
        return l;
    }

    /**
     * Fore colour set on one list cell, read back through the control-state key
     * "row:forecolor:field".
     */
    private static Object color(View v, int row, String field) {
        return v.controlState(LIST, row + ":forecolor:" + field);
    }

    @Test
    void ig6_showsTheTasksOfTheCurrentStep() {
        // a1 gets its own caption and config url and is marked done, so every column and card
        // marker can be told apart from a2's.
        DynamicObject s = scheme("S1", true, false, "A");
        item(s, 0, 0).set("inititemcaption", "Open orders");
        item(s, 0, 0).set("initconfigurl", "https://help.example/a1");
        put(s);
        assign(s, org1);
        done(s, item(s, 0, 0), org1);
        View v = open();
        // The name column shows a1's caption, mustset is true only for a1, and only the done row
        // has a completer.
        assertEquals(Arrays.asList("a1:A", "a2:B"), names(v));
        assertEquals(Arrays.asList(id(item(s, 0, 0)), id(item(s, 0, 1))), column(v, LIST, "itementryid"));
        assertEquals(Arrays.asList("Open orders", "Sales orders"), column(v, LIST, "inititemname"));
        assertEquals(Arrays.asList(true, false), column(v, LIST, "mustset"));
        assertEquals(Arrays.asList(USER, null), column(v, LIST, "completeduser"));
        assertEquals(Arrays.asList("#26B175", "#ED812B"), Arrays.asList(color(v, 0, "completestatus"), color(v, 1, "completestatus")));
        assertEquals(Arrays.asList("Open orders", "Sales orders"), column(v, CARD, "inititems_card"));
        // Card markers mirror these states: the finish marker shows only on a1 and the unfinish
        // marker only on a2, and the url icon and config link show only where a url is set.
        assertEquals(Arrays.asList(true, false), shown(v, "finish_card", 2));
        assertEquals(Arrays.asList(false, true), shown(v, "unfinish_card", 2));
        assertEquals(Arrays.asList(true, false), shown(v, "url_icon_card", 2));
        assertEquals(Arrays.asList(true, false), shown(v, "configurl", 2));
        // total counts the step's two tasks and select starts at 0; the list view comes first, the
        // org field is shown and the dimension field is hidden.
        assertEquals(Arrays.asList("2", "0"), Arrays.asList(text(v, "total"), text(v, "select")));
        assertEquals(Arrays.asList(true, false, true, false), Arrays.asList(v.isVisible(LIST), v.isVisible(CARD), v.isVisible("org"),
                v.isVisible("dimension")));

        // no task is dispatched yet: no responsible, checkers or check results
        assertEquals(Arrays.asList(false, false, false, false), Arrays.asList(v.isVisible("fillcheckresult"),
                v.isVisible("chargeuser"), v.isVisible("checkuser"), v.isVisible("checkresult")));

        // a dispatched task shows its responsible user and checkers
        put("bos_user", "id", 8L, "number", "u8", "name", "Lin");
        put("imic_taskdispatchrecord", "initscheme", s, "dispatchorg", new Object[]{org1}, "chargeuser", 8L,
                "checkuser", new Object[]{USER}, "inittask", id(item(s, 0, 0)));
        View w = open();
        assertEquals(Arrays.asList(8L, null), column(w, LIST, "chargeuser"));
        assertEquals(USER, ((DynamicObject) w.getModel().getEntryEntity(LIST).get(0).getDynamicObjectCollection("checkuser").get(0)
                .get("fbasedataid")).getPkValue());
        assertEquals(Arrays.asList(true, true), Arrays.asList(w.isVisible("fillcheckresult"), w.isVisible("checkuser")));
    }

    @Test
    void ig7_tagsTasksThatAlreadyHaveData() {
        // A six-item step whose items carry different has-data settings: hasdata becomes A where
        // data is found, B where it is not, and stays null where the query is turned off.
        DynamicObject s = record("imic_initialscheme", "number", "S1", "name", "S1", "bizapp", APP, "usedimension", true,
                "dimensiontype", orgType, "modifytime", new java.util.Date(1000));
        step(s, "Data", "T1", "orders", false, "no orders", false, "off", false, "by service", false, "materials", false, "dynamic", false);
        // The first item queries by org and finds SO-1 stored for O1, giving A; the second filters
        // on a bill number that no stored order has, giving B.
        item(s, 0, 0).set("datajudgebasisdesc_tag", "{\"queryboundfield\":\"org\"}");
        item(s, 0, 1).set("datajudgebasisdesc_tag", "{\"filtercondition\":\"{\\\"filterRow\\\":[{\\\"fieldName\\\":\\\"billno\\\","
                + "\\\"compareType\\\":\\\"=\\\",\\\"value\\\":\\\"SO-9\\\"}]}\"}");
        item(s, 0, 2).set("datajudgebasisdesc_tag", "{\"isqueryinititemhasdata\":false}");
        // The fourth item gets A through its configured service, the fifth queries materials whose
        // only record belongs to O2 and gets B, and the sixth, with no setting, gets B.
        item(s, 0, 3).set("datajudgebasisdesc_tag", "{\"customizeconfig\":true,\"interfaceconfig\":\"msvc://scm.sal.initDataService.hasData\"}");
        item(s, 0, 4).set("datajudgebasisdesc_tag", "{\"queryentity\":\"ig_material\",\"isbdctrlstrtgqueryhasdata\":true}");
        item(s, 0, 5).set("inititem", put("imic_inititem", "number", GUIDE, "name", "Guide", "modeltype", "BaseFormModel"));
        put(s);
        assign(s, org1);
        put("demo_salesorder", "billno", "SO-1", "org", org1);
        put("ig_material", "number", "M-1", "createorg", org2);
        View v = open();
        assertEquals(Arrays.asList("A", "B", null, "A", "B", "B"), column(v, LIST, "hasdata"));
        assertEquals(Arrays.asList("#26B175", "#ED812B"), Arrays.asList(color(v, 0, "hasdata"), color(v, 1, "hasdata")));
        // Cards show the has-data marker only on A rows and the no-data marker only on B rows; the
        // null row shows neither.
        assertEquals(Arrays.asList(true, false, false, true, false, false), shown(v, "hasdata_card", 6));
        assertEquals(Arrays.asList(false, true, false, false, true, true), shown(v, "notdata_card", 6));
        assertEquals("有数据", v.comboItems("hasdata").get(0).getCaption().toString());
    }

    @Test
    void ig8_progressFollowsTheCaliber() {
        // Caliber C shows both all-items and must-items bars: a1 done gives 1 of 4 (25) and 1 of 2
        // must items (50) overall, and 1 of 2 (50) and 1 of 1 must item (100) in step A.
        DynamicObject s = put(scheme("S1", true, false, "C"));
        assign(s, org1);
        done(s, item(s, 0, 0), org1);
        View v = open();
        assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(v.isVisible("allprogressflex"), v.isVisible("stepprogressflex"),
                v.isVisible("progressbarap"), v.isVisible("schedule")));
        assertEquals(Arrays.asList(25, 50, "25%", "50%"), Arrays.asList(percent(v, "allprogress"), percent(v, "allmustprogress"),
                text(v, "alllabel"), text(v, "allmustlabel")));
        assertEquals(Arrays.asList(50, 100, "50%", "100%"), Arrays.asList(percent(v, "stepprogress"), percent(v, "stepmustprogress"),
                text(v, "steplabel"), text(v, "stepmustlabel")));

        // must items only: step A's must item is done, so step B comes first
        put(s, "defaultcaliber", "B");
        View b = open();
        assertEquals(Arrays.asList("b1:B"), names(b));
        assertEquals(Arrays.asList(true, 50, "0%"), Arrays.asList(b.isVisible("progressbarap"), percent(b, "progressbarap"), text(b, "schedule")));
    }

    @Test
    void ig9_clickingAStepShowsItsTasks() {
        DynamicObject s = put(scheme("S1", true, false, "A"));
        assign(s, org1);
        done(s, item(s, 0, 0), org1);
        View v = open();
        // Clicking step 2 shows c1, with the step waiting at 0%; going back to step 0 marks it in
        // process at 50%, one of its two tasks done.
        v.wizardStep("wizardap", 2);
        assertEquals(Arrays.asList("c1:B"), names(v));
        assertEquals(Arrays.asList("2:wait", "0%"), Arrays.asList(current(v, "wizardap"), text(v, "steplabel")));
        v.wizardStep("wizardap", 0);
        assertEquals(Arrays.asList("a1:A", "a2:B"), names(v));
        assertEquals(Arrays.asList("0:process", "50%"), Arrays.asList(current(v, "wizardap"), text(v, "steplabel")));
    }

    @Test
    void ig9_aStepClickResetsTheCountsAndTheConfigLinks() {
        DynamicObject s = scheme("S1", true, false, "A");
        item(s, 0, 0).set("initconfigurl", "https://help.example/a1");
        assign(put(s), org1);
        View v = open();
        // A row selected in step A is dropped when step 2 is shown, so select returns to 0 and
        // total becomes that step's single task; back in step A, the config link is shown again
        // only for a1.
        v.rowClick(LIST, 1);
        v.wizardStep("wizardap", 2);
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(text(v, "total"), text(v, "select")));
        v.wizardStep("wizardap", 0);
        assertEquals(Arrays.asList(true, false), shown(v, "configurl", 2));
    }

    @Test
    void ig10_clickingAStepTypeShowsItsSteps() {
        // With step types shown, type 1 holds only Step C, and wizardap indexes within the current
        // type, so clicking its step 0 still shows c1.
        DynamicObject s = put(scheme("S1", true, false, "A"), "showgrouptype", true);
        assign(s, org1);
        View v = open();
        v.wizardStep("steptypewizardap", 1);
        assertEquals(Arrays.asList("Step C:wait"), steps(v, "wizardap"));
        assertEquals("0:wait", current(v, "wizardap"));
        assertEquals(Arrays.asList("c1:B"), names(v));
        v.wizardStep("wizardap", 0);
        assertEquals(Arrays.asList("c1:B"), names(v));
        // Going back to type 0 rebuilds the step bar with Steps A and B.
        v.wizardStep("steptypewizardap", 0);
        assertEquals(Arrays.asList("Step A:wait", "Step B:wait"), steps(v, "wizardap"));
        assertEquals(Arrays.asList("a1:B", "a2:B"), names(v));
    }

    @Test
    void ig15_refreshShowsWhatOthersMarked() {
        // The page shows c1 before c1 is marked outside it, and a row is selected, so the refresh
        // has to reload both the marks and the selection.
        DynamicObject s = put(scheme("S1", true, false, "A"), "showgrouptype", true);
        assign(s, org1);
        View v = open();
        v.wizardStep("steptypewizardap", 1);
        done(s, item(s, 2, 0), org1);
        v.rowClick(LIST, 0);
        v.operate("refresh");
        // After the refresh, c1 is A and step C is finished; the bar gives 1 of 4 items (25) and
        // the step 100%, and the selection is cleared, so select-all is offered again.
        assertEquals(Arrays.asList("c1:A"), names(v));
        assertEquals(Arrays.asList("Step C:finish"), steps(v, "wizardap"));
        assertEquals("0:finish", current(v, "wizardap"));
        assertEquals(Arrays.asList(25, "100%", "0"), Arrays.asList(percent(v, "progressbarap"), text(v, "schedule"), text(v, "select")));
        assertEquals(Arrays.asList(true, false), Arrays.asList(v.isVisible("allselect"), v.isVisible("unselect")));
    }

    @Test
    void ig16_theTaskNameOpensTheItemsForm() {
        DynamicObject s = scheme("S1", true, false, "A");
        // a1's page params carry custom params as nested JSON, an app number and a filter, a2 is
        // set to open as a list, and b1 loses its init item.
        item(s, 0, 0).set("pageparam", "{\"paramsentry\":\"{\\\"billno\\\":\\\"SO-1\\\"}\",\"appnumber\":\"bt_app\",\"filtercondition\":\"f\"}");
        item(s, 0, 1).set("pageparam", "{\"opentype\":\"list\"}");
        item(s, 1, 0).set("inititem", null);
        put(s);
        assign(s, org1);
        View v = open();
        v.hyperLink(LIST, "inititemname", 0);
        View form = v.lastChild();
        // The item's form opens in that app with the shown caption and each custom param, and the
        // page's org id is passed as text under the dimension key.
        assertEquals(Arrays.asList("demo_salesorder", "bt_app", "Sales orders"), Arrays.asList(form.getFormShowParameter().getFormId(),
                form.getFormShowParameter().getAppId(), form.getFormShowParameter().getCaption()));
        assertEquals(Arrays.asList("SO-1", "f", String.valueOf(org1)), Arrays.asList(form.getFormShowParameter().getCustomParam("billno"),
                form.getFormShowParameter().getCustomParam("filtercondition"), form.getFormShowParameter().getCustomParam("imicdimension_bos_org")));

        // from a card, opening the item's list
        v.hyperLink(CARD, "inititems_card", 1);
        assertEquals("demo_salesorder", ((ListView) v.lastChild()).getBillFormId());

        // a task without an init item opens nothing
        v.wizardStep("wizardap", 1);
        v.hyperLink(LIST, "inititemname", 0);
        assertEquals(2, v.children().size());
    }

    @Test
    void ig17_theConfigLinkOpensTheItemsUrl() {
        DynamicObject s = scheme("S1", true, false, "A");
        item(s, 0, 0).set("initconfigurl", "https://help.example/a1");
        put(s);
        assign(s, org1);
        View v = open();
        // The config-url operation opens the selected row's url; in card view the url icon does
        // the same for card 0, while card 1 has no url and adds none.
        v.rowClick(LIST, 0);
        v.operate("configurl");
        assertEquals(Collections.singletonList("https://help.example/a1"), urls(v));

        v.click("card_white");
        v.rowClick(CARD, 0);
        v.click("url_icon_card");
        assertEquals(2, urls(v).size());
        v.rowClick(CARD, 1);
        v.click("url_icon_card");
        assertEquals(2, urls(v).size());
    }

    @Test
    void ig18_theCloudResourceGetsTheItemsBusinessNumber() {
        DynamicObject s = scheme("S1", true, false, "A");
        item(s, 0, 1).set("inititem", null);
        put(s);
        assign(s, org1);
        View v = open();
        v.rowClick(LIST, 0);
        // The cloud-resource operation passes the item's form number as businessNumber in the
        // option of the last invoked operation.
        v.operate("opencloudresource");
        OperateOption option = (OperateOption) v.invoked().get(v.invoked().size() - 1)[1];
        assertEquals("demo_salesorder", option.getVariableValue("businessNumber"));

        // Two selected rows, or a2 with no init item, each stop with its own tip.
        v.rowClick(LIST, 0, 1);
        v.operate("opencloudresource");
        v.rowClick(LIST, 1);
        v.operate("opencloudresource");
        assertEquals(Arrays.asList("请选择一条数据进行操作。", "初始化资料为空，请重新选择。"), v.tips());
    }

    @Test
    void ig20_switchesBetweenListAndCards() {
        View v = openStandard("A");
        // Switching to cards clears the selection, resets the count, hides the check-result button
        // and swaps the toggle icons; switching back clears the grid's selected rows too.
        v.rowClick(LIST, 0);
        v.click("card_white");
        assertEquals(Arrays.asList(true, false, true, true), Arrays.asList(v.isVisible(CARD), v.isVisible(LIST), v.isVisible("card_blue"),
                v.isVisible("list_white")));
        assertEquals(Arrays.asList("0", false), Arrays.asList(text(v, "select"), v.isVisible("fillcheckresult")));
        assertEquals(Arrays.asList(true, true), shown(v, "unselect_card", 2));
        assertEquals(Arrays.asList(false, false), shown(v, "select_card", 2));

        v.rowClick(CARD, 1);
        v.click("list_white");
        assertEquals(Arrays.asList(true, false, "0"), Arrays.asList(v.isVisible(LIST), v.isVisible(CARD), text(v, "select")));
        assertEquals(0, ((EntryGrid) v.getControl(LIST)).getSelectRows().length);
    }

    @Test
    void ig20_backInListViewTheCheckLabelStaysHiddenWithoutDispatch() {
        // With no task dispatched, the check-result button stays hidden after switching to cards
        // and back.
        View v = openStandard("A");
        v.click("card_white");
        v.click("list_white");
        assertFalse(v.isVisible("fillcheckresult"));
    }

    @Test
    void ig21_selectsRowsAndCountsThem() {
        View v = openStandard("A");
        // One clicked row counts 1 and still offers select-all; select-all selects both grid rows
        // and swaps in the unselect button, and unselect resets the count to 0.
        v.rowClick(LIST, 1);
        assertEquals(Arrays.asList("1", true, false), Arrays.asList(text(v, "select"), v.isVisible("allselect"), v.isVisible("unselect")));
        v.click("allselect");
        assertEquals(Arrays.asList("2", false, true), Arrays.asList(text(v, "select"), v.isVisible("allselect"), v.isVisible("unselect")));
        assertEquals(2, ((EntryGrid) v.getControl(LIST)).getSelectRows().length);
        v.click("unselect");
        assertEquals(Arrays.asList("0", true), Arrays.asList(text(v, "select"), v.isVisible("allselect")));

        // cards show their own selected marker
        v.click("card_white");
        v.click("allselect");
        assertEquals(Arrays.asList(true, true), shown(v, "select_card", 2));
        assertEquals(Arrays.asList(false, false), shown(v, "unselect_card", 2));
        v.rowClick(CARD, 0, 1);
        v.click("select_card");
        assertEquals("1", text(v, "select"));
        assertEquals(Arrays.asList(true, false), shown(v, "select_card", 2));
    }
}
