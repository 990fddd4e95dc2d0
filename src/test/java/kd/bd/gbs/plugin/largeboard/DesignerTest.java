/*
 * Tests for the large board designer, driven the way the browser drives it through its custom
 * control. Each test first stores boards, components, data services and data rows. It then raises
 * control events through event and checks the JSON the control sends back, along with any stored
 * records, child forms and cache entries. init and selectconfig load a board. selectoption runs
 * each data service for its components, save and saveconfig write records back, selectDataservice
 * opens a list whose choice flows back to the control, clickcharts opens reports, and
 * dataSourceSync fills the application cache.
 */
package kd.bd.gbs.plugin.largeboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** LD1-LD3, LD5-LD9, LD11: the board designer as the browser drives it through its custom control. */
class DesignerTest extends BoardFixture {

    /** Board B1 with a bar chart and a table on the stored-rows plug-in service, and a text; returns {service, bar, table, text} ids. */
    static long[] b1() {
        // Two data rows that the plug-in service of b1 reads. ld3 expects one row per record after
        // a header row.
        put("tda_diagramdata", "dim", "现金", "amount", 10, "bizdate", "2024-03-05");
        put("tda_diagramdata", "dim", "票据", "amount", 5, "bizdate", "2024-04-20");
        long ds = id(dataService("DS", "plugin", "plugin", "kd.bos.standin.apps.TdaDiagramDataPlugin"));
        board("B1", "资金看板");
        // The ids come back in a fixed order: the service, bar c1, table c2, text t1. The text has
        // no service (0).
        return new long[]{ds, id(diagram("B1", "c1", "bar", ds)),
            id(diagram("B1", "c2", "table", ds, "tableColumns", "[\"a\",\"b\",\"c\",\"d\"]")), id(diagram("B1", "t1", "text", 0))};
    }

    /**
     * Linear search over itemList by component id. Returns null when there is no match.
     */
    static JSONObject item(JSONObject data, String chartId) {
        for (Object o : data.getJSONArray("itemList")) {
            if (chartId.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static List<DynamicObject> diagrams(String billno) {
        // Returns every stored component of the board. ld5 indexes the result by position.
        return Arrays.asList(BusinessDataServiceHelper.load("gbs_diagram", "", new QFilter("billno", "=", billno).toArray()));
    }

    @Test
    void ld1_initSendsThePageConfigAndTheComponents() {
        long[] ids = b1();
        // The configtag custom param picks the board to load.
        View v = designer("gbs_report_design", "configtag", "B1");
        JSONObject data = event(v, "init", "[]");
        JSONObject page = data.getJSONObject("pageConfig");
        // bg comes from the board's stored config JSON. The stored biztheme and themecode codes
        // are sent as display names, and pkid is the board's key as a string.
        assertEquals(Arrays.asList("dark", "资金看板", "应收应付", "蓝色", "B1", String.valueOf(Store.all("gbs_largeboard").get(0).getPkValue()), false),
            Arrays.asList(page.get("bg"), page.get("name"), page.get("biztheme"), page.get("themename"), page.get("configtag"), page.get("pkid"),
                page.get("isMobile")));
        // pluginSet groups component ids by data service. Only c1 and c2 use a service, so one
        // group holds both. The ids are compared as sets because their order is not fixed.
        JSONObject set = data.getJSONArray("pluginSet").getJSONObject(0);
        assertEquals(String.valueOf(ids[0]), set.getString("pluginname"));
        assertEquals(new java.util.HashSet<>(Arrays.asList(String.valueOf(ids[1]), String.valueOf(ids[2]))), new java.util.HashSet<>(set.getJSONArray("ids")));
        // The invokeKey prefix names the event that this data answers.
        assertTrue(data.getString("invokeKey").startsWith("selectconfig/"));
        assertEquals(Arrays.asList(String.valueOf(ids[0]), "DS"), Arrays.asList(item(data, "c1").get("dataserviceid"), item(data, "c1").get("dataservicename")));
        // A component without a service gets dataserviceid "0", and its content data is the stored
        // titletag.
        assertEquals(Arrays.asList("0", "T-t1"), Arrays.asList(item(data, "t1").get("dataserviceid"), item(data, "t1").getJSONObject("content").get("data")));
        assertEquals(Arrays.asList("a", "b", "c", "d"), item(data, "c2").getJSONArray("tableColumns").toJavaList(String.class));

        // the tag from the control's configuration, components left out by id
        v = designer("gbs_rp_design_show", "notInIds", ids[1] + "," + ids[2]);
        data = event(v, "init", "[{\"key\":\"configtag\",\"value\":\"B1\"}]");
        assertEquals(1, data.getJSONArray("itemList").size());
        assertEquals(Collections.emptyList(), data.getJSONArray("pluginSet"));

        // no tag: nothing is sent
        v = designer("gbs_report_design");
        // With no tag from either source, the control's data stays null.
        assertNull(event(v, "init", "[]"));
    }

    @Test
    void ld2_selectConfigSwitchesToAnotherBoard() {
        b1();
        board("B2", "结算看板");
        View v = designer("gbs_report_design", "configtag", "B1");
        // selectconfig sends only the page config of the other board, without components.
        JSONObject data = event(v, "selectconfig", "B2");
        assertEquals("结算看板", data.getJSONObject("pageConfig").get("name"));
        assertFalse(data.containsKey("itemList"));

        v.customEvent(CTRL, "selectconfig", "B3");
        // An unknown tag sets the control data to a map holding a single null entry and raises an
        // error.
        assertEquals(Collections.singletonMap("data", null), v.controlState(CTRL, "data"));
        assertEquals(Collections.singletonList("查询不到该大屏标识，请检查输入内容。"), v.errors());
    }

    @Test
    void ld3_selectOptionRunsTheDataServiceForItsComponents() {
        long[] ids = b1();
        View v = designer("gbs_report_design", "configtag", "B1");
        JSONObject set = event(v, "init", "[]").getJSONArray("pluginSet").getJSONObject(0);
        // The group that init sent is passed back unchanged as the selectoption argument, as the
        // browser would do.
        JSONObject data = event(v, "selectoption", set);
        assertTrue(data.getString("invokeKey").startsWith("selectoption/"));
        assertEquals(Arrays.asList("c1", "c2"), Arrays.asList(data.getJSONArray("itemList").getJSONObject(0).get("id"),
            data.getJSONArray("itemList").getJSONObject(1).get("id")));
        JSONArray rows = item(data, "c1").getJSONObject("dataset").getJSONArray("rows");
        // The rows start with a header row. Each record follows, led by its index from 0.
        assertEquals("[[\"序号\",\"类别\",\"金额\",\"日期\"],[0,\"现金\",10,\"2024-03-05\"],[1,\"票据\",5,\"2024-04-20\"]]", rows.toJSONString());
        JSONObject table = item(data, "c2");
        // The four tableColumns map onto the sort column and the three record fields. Each column
        // has width "6", and the alignment depends on the field.
        assertEquals("[[\"qingsort\",\"6\",\"center\"],[\"dim\",\"6\",\"left\"],[\"amount\",\"6\",\"right\"],[\"bizdate\",\"6\",\"center\"]]",
            JSON.toJSONString(table.getJSONArray("columns").stream().map(c -> Arrays.asList(((JSONObject) c).get("dataIndex"),
                ((JSONObject) c).get("width"), ((JSONObject) c).get("align"))).toArray()));
        assertEquals("票据", table.getJSONArray("dataSource").getJSONObject(1).get("dim"));

        // rows up to the page's query date: none, so the first component says so; the plug-in sets its subtitle
        v = designer("gbs_report_design", "configtag", "B1", "querydate", java.sql.Date.valueOf("2024-01-01"));
        // The argument is built by hand with the same two keys that init's pluginSet entries
        // carry.
        data = event(v, "selectoption", json("ids", Arrays.asList(String.valueOf(ids[1])), "pluginname", String.valueOf(ids[0])));
        JSONObject bar = item(data, "c1");
        assertEquals(Arrays.asList("暂无数据", "2024-01-01"), Arrays.asList(bar.get("message"),
            bar.getJSONObject("content").getJSONObject("title").get("subtext")));

        // a service of an unknown type gives no data: nothing is sent
        long bad = id(dataService("BAD", "model"));
        diagram("B1", "c9", "bar", bad);
        v = designer("gbs_report_design", "configtag", "B1");
        set = event(v, "init", "[]").getJSONArray("pluginSet").stream().map(o -> (JSONObject) o)
            .filter(o -> o.getString("pluginname").equals(String.valueOf(bad))).findFirst().get();
        // An unknown service type produces no new data, so the control still holds the init
        // answer, whose key starts with selectconfig/.
        assertTrue(event(v, "selectoption", set).getString("invokeKey").startsWith("selectconfig/"));
    }

    @Test
    void ld3_aBatchOfTwoServicesAnswersEveryComponentWithItsData() {
        long[] ids = b1();
        long ds2 = id(dataService("DS2", "plugin", "plugin", "kd.bos.standin.apps.TdaDiagramDataPlugin"));
        long c3 = id(diagram("B1", "c3", "pie", ds2));
        View v = designer("gbs_report_design", "configtag", "B1");
        // pluginname lists two service ids separated by a comma. Each component is answered by its
        // own service, and each gets a header row plus two data rows.
        JSONObject data = event(v, "selectoption", json("ids", Arrays.asList("" + ids[1], "" + ids[2], "" + c3), "pluginname", ids[0] + "," + ds2));
        assertEquals(Arrays.asList("c1 3", "c2 3", "c3 3"), data.getJSONArray("itemList").stream().map(o -> ((JSONObject) o).get("id") + " "
            + ((JSONObject) o).getJSONObject("dataset").getJSONArray("rows").size()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void ld3_aServicesChartParamsStayOffTheComponentsOfTheOtherServicesInItsBatch() {
        put("tda_diagramdata", "dim", "现金", "amount", 10, "bizdate", "2024-03-05");
        long ms = id(dataService("MS", "mservice", "bizapp", "tda", "service", "TdaDiagramDataService", "method", "sumByDim"));
        long ds = id(dataService("DS", "plugin", "plugin", "kd.bos.standin.apps.TdaDiagramDataPlugin"));
        board("B1", "资金看板");
        long m1 = id(diagram("B1", "m1", "bar", ms)), p1 = id(diagram("B1", "p1", "bar", ds));
        View v = designer("gbs_report_design", "configtag", "B1", "querydate", java.sql.Date.valueOf("2024-01-01"));
        JSONObject m = item(event(v, "selectoption", json("ids", Arrays.asList("" + m1, "" + p1), "pluginname", ds + "," + ms)), "m1");
        // The microservice component gets two rows, and the plug-in service's empty-data message
        // and subtitle, meant for p1, do not appear on m1.
        assertEquals(Arrays.asList(2, null, null), Arrays.asList(m.getJSONObject("dataset").getJSONArray("rows").size(), m.get("message"),
            m.getJSONObject("content").getJSONObject("title").get("subtext")));
    }

    @Test
    void ld5_saveStoresTheBoardItsComponentsAndDeletions() {
        View v = designer("gbs_report_design");
        // biztheme is given as a display name and stored as its code.
        JSONObject page = json("configtag", "B9", "name", "新看板", "versiondesc", "初版", "biztheme", "综合", "themecode", "blue", "ispublish", 1);
        JSONArray items = JSON.parseArray("[{\"id\":\"n1\",\"type\":\"text\",\"name\":\"标题\",\"content\":{\"data\":\"你好\"},\"w\":10,\"h\":4,\"x\":\"0\",\"y\":\"0\"},"
            + "{\"id\":\"n2\",\"type\":\"radio\",\"name\":\"切换\",\"content\":[{\"key\":\"a\",\"label\":\"A\"},{\"key\":\"b\",\"label\":\"B\"}],"
            + "\"userxindex\":[\"dim\"],\"datafilter\":[{\"f\":1}]}]");
        event(v, "save", json("pageConfig", page, "itemList", items, "deleteList", new JSONArray()));
        assertEquals(Collections.singletonList("保存成功。"), v.successes());
        DynamicObject b = Store.all("gbs_largeboard").get(0);
        // A first save stores version "1", the current user as creator and isinitial 1.
        assertEquals(Arrays.asList("B9", "新看板", "tda_synthesis", "1", USER, 1),
            Arrays.asList(b.get("billno"), b.getString("name"), b.get("biztheme"), b.get("version"), b.getLong("creator"), b.get("isinitial")));
        assertEquals("B9", JSON.parseObject(b.getString("configtext_tag")).get("configtag"));
        List<DynamicObject> d = diagrams("B9");
        // A text's titletag comes from content.data, and a radio's from its option keys joined by
        // commas. diagramnumber follows the position in itemList, starting at 1.
        assertEquals(Arrays.asList("你好", "a,b"), Arrays.asList(d.get(0).get("titletag"), d.get(1).get("titletag")));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(d.get(0).get("diagramnumber"), d.get(1).get("diagramnumber")));
        // A radio's content is stored under redioconfig in its config JSON.
        assertEquals(json("redioconfig", items.getJSONObject(1).get("content")), JSON.parseObject(d.get(1).getString("configtext_tag")));
        assertEquals(Arrays.asList("[\"dim\"]", "[{\"f\":1}]"), Arrays.asList(d.get(1).get("userxindex"), d.get(1).get("datafilter_tag")));

        // loaded again, then the text changed and the radio deleted
        JSONObject loaded = event(v, "selectconfig", "B9");
        assertEquals(items.getJSONObject(1).get("content"), item(loaded, "n2").getJSONArray("content"));
        JSONObject text = item(loaded, "n1");
        text.put("content", json("data", "再见"));
        // deleteList removes n2 by its chart id.
        event(v, "save", json("pageConfig", loaded.getJSONObject("pageConfig"), "itemList", Collections.singletonList(text),
            "deleteList", Collections.singletonList("n2")));
        d = diagrams("B9");
        assertEquals(1, d.size());
        assertEquals(Arrays.asList(text.get("pkid"), "再见"), Arrays.asList(d.get(0).getPkValue().toString(), d.get(0).get("titletag")));
        // Saving again under the same tag updates the board instead of adding another.
        assertEquals(1, Store.all("gbs_largeboard").size());

        // no board tag: refused
        page.put("configtag", "");
        event(v, "save", json("pageConfig", page, "itemList", items));
        assertEquals(Collections.singletonList("请输入大屏标识。"), v.errors());
    }

    @Test
    void ld5_aNewChartSavedAgainWithoutAReloadIsRenamed() {
        View v = designer("gbs_report_design");
        JSONObject page = json("configtag", "B9", "name", "新看板", "biztheme", "综合", "themecode", "blue", "ispublish", 1);
        JSONObject pie = json("id", "ch-late", "type", "pie", "name", "Mix", "content", json("a", 1));
        event(v, "save", json("pageConfig", page, "itemList", Collections.singletonList(pie)));
        pie.put("name", "Share");
        event(v, "save", json("pageConfig", page, "itemList", Collections.singletonList(pie)));
        assertEquals(Arrays.asList("保存成功。", "保存成功。"), v.successes());
        assertEquals(Arrays.asList(1, "Share"), Arrays.asList(diagrams("B9").size(), diagrams("B9").get(0).getString("name")));
    }

    @Test
    void ld6_saveConfigRewritesTheBoardHeader() {
        long id = id(put("gbs_largeboard", "billno", "B1", "name", "旧", "ispublish", 1));
        View v = designer("gbs_report_design", "configtag", "B1");
        // saveconfig finds the board by id and rewrites its header, billno included. biztheme is
        // given as a name and stored as a code.
        event(v, "saveconfig", json("id", id, "config", "{\"bg\":\"light\"}", "name", "新", "configtag", "B1N", "version", "2",
            "versiondesc", "二版", "biztheme", "银行", "themecode", "default", "themename", "默认", "isinitial", 0, "ispublish", 1));
        DynamicObject b = Store.get("gbs_largeboard", id);
        assertEquals(Arrays.asList("{\"bg\":\"light\"}", "新", "B1N", "2", "二版", "tda_bank", "default", 0),
            Arrays.asList(b.get("configtext_tag"), b.getString("name"), b.get("billno"), b.get("version"), b.getString("versiondescribe"),
                b.get("biztheme"), b.get("themecode"), b.get("isinitial")));
    }

    @Test
    void ld7_selectDataserviceShowsTheListAndSendsTheChosenService() {
        long ds = id(dataService("DS", "plugin", "biztheme", "tda_arap"));
        View v = designer("gbs_report_design", "configtag", "B1");
        JSONObject component = json("id", "c1", "biztheme", "应收应付", "dataserviceid", "", "dataset", new JSONArray());
        // This opens the data service list as a child. Nothing is sent to the control until a
        // choice is made.
        event(v, "selectDataservice", component);
        View list = v.lastChild();
        kd.bos.list.ListShowParameter p = (kd.bos.list.ListShowParameter) list.getFormShowParameter();
        assertEquals(Arrays.asList("gbs_dataservice", "tda_arap", "tda"), Arrays.asList(p.getBillFormId(), p.getCustomParam("biztheme"), p.getCustomParam("bizmenu")));
        assertNull(data(v));
        list.selectIds(ds);
        list.ok();
        JSONObject sent = data(v);
        assertTrue(sent.getString("invokeKey").startsWith("selectDataservice/"));
        JSONObject c = sent.getJSONArray("itemList").getJSONObject(0);
        // The component comes back with the chosen service's id and name and without a dataset.
        assertEquals(Arrays.asList("c1", String.valueOf(ds), "DS", false), Arrays.asList(c.get("id"), c.get("dataserviceid"), c.get("dataservicename"),
            c.containsKey("dataset")));

        // in the treasury app the layout list opens, with the page's theme and the current service selected; closed without a choice
        kd.bos.form.FormShowParameter fp = new kd.bos.form.FormShowParameter();
        fp.setFormId("gbs_report_design");
        // In the tda app the layout list opens instead. It gets the page's theme and an empty
        // bizmenu, and the component's current service is preselected.
        fp.setAppId("tda");
        View t = open(fp, "biztheme", "tda_bank");
        component.put("dataserviceid", String.valueOf(ds));
        event(t, "selectDataservice", component);
        p = (kd.bos.list.ListShowParameter) t.lastChild().getFormShowParameter();
        assertEquals(Arrays.asList("tda_dataservice_layout", "tda_bank", "", ds), Arrays.asList(p.getBillFormId(), p.getCustomParam("biztheme"),
            p.getCustomParam("bizmenu"), p.getSelectedRow()));
        // Closing the list without a choice sends nothing to the control.
        t.lastChild().closeWith(null);
        assertNull(data(t));
        // a service of the page's theme picked there reaches the component
        long bank = id(dataService("BK-PLG", "plugin", "biztheme", "tda_bank"));
        event(t, "selectDataservice", component);
        t.lastChild().selectIds(bank);
        t.lastChild().ok();
        c = data(t).getJSONArray("itemList").getJSONObject(0);
        assertEquals(Arrays.asList(String.valueOf(bank), "BK-PLG"), Arrays.asList(c.get("dataserviceid"), c.get("dataservicename")));
    }

    @Test
    void ld7_twoDesignersEachGetTheServiceTheirUserPicked() {
        long ds = id(dataService("DS", "plugin")), ds2 = id(dataService("DS2", "plugin"));
        // Both designers wait for a choice at the same time, and each ok answers only its own
        // control with its own component id.
        View a = designer("gbs_report_design"), b = designer("gbs_report_design");
        event(a, "selectDataservice", json("id", "ca"));
        event(b, "selectDataservice", json("id", "cb"));
        a.lastChild().selectIds(ds);
        a.lastChild().ok();
        b.lastChild().selectIds(ds2);
        b.lastChild().ok();
        assertEquals(Arrays.asList("ca", "" + ds, "cb", "" + ds2), Arrays.asList(data(a).getJSONArray("itemList").getJSONObject(0).get("id"),
            data(a).getJSONArray("itemList").getJSONObject(0).get("dataserviceid"), data(b).getJSONArray("itemList").getJSONObject(0).get("id"),
            data(b).getJSONArray("itemList").getJSONObject(0).get("dataserviceid")));
    }

    @Test
    void ld8_clickOpensTheTraceBillOrTheServicesReport() {
        long[] ids = b1();
        View v = designer("gbs_report_design", "configtag", "B1");
        // The click's param carries the service id as pluginname together with a dimension value.
        JSONObject click = json("content", json("param", json("pluginname", String.valueOf(ids[0]), "dim", "现金")), "x", 1);
        event(v, "clickcharts", click);
        View report = v.lastChild();
        // When the service has no trace bill, a click opens the query report. The report gets the
        // dimension, the designer's page id as mainpageid, and no home param.
        assertEquals("tda_dataservicequery", report.getFormShowParameter().getFormId());
        assertTrue(report.getFormShowParameter() instanceof kd.bos.report.ReportShowParameter);
        assertEquals(Arrays.asList("现金", v.getPageId(), null), Arrays.asList(report.getFormShowParameter().getCustomParam("dim"),
            report.getFormShowParameter().getCustomParam("mainpageid"), report.getFormShowParameter().getCustomParam("home")));

        // a service with a trace bill opens that bill's report with the click, the page's params and the service
        put(Store.get("gbs_dataservice", ids[0]), "tracebill", "tda_dataservicequery");
        event(v, "invokeCustomEvent", click);
        kd.bos.form.FormShowParameter p = v.lastChild().getFormShowParameter();
        assertTrue(p instanceof kd.bos.report.ReportShowParameter);
        assertEquals(Arrays.asList(1, "B1", ids[0], "tda", kd.bos.bill.OperationStatus.VIEW), Arrays.asList(p.getCustomParam("x"),
            p.getCustomParam("configtag"), p.getCustomParam("dataServiceId"), p.getAppId(), p.getStatus()));

        // on a phone a text click opens the bound chart's service form
        View m = designer("gbs_rp_design_show", "isMobile", "true");
        // On a phone, a text click opens the bound chart's service query form in its mobile
        // variant.
        event(m, "clickcharts", json("content", json("param", json("data", "textclick", "bindchart", String.valueOf(ids[1])))));
        assertEquals("tda_dataservicequery_m", m.lastChild().getFormShowParameter().getFormId());

        int shown = m.children().size();
        // An empty click argument opens no form.
        event(m, "clickcharts", "");
        assertEquals(shown, m.children().size());
    }

    @Test
    void ld9_dataSourceSyncCachesTheComponentsForAnalysis() {
        long[] ids = b1();
        View v = designer("gbs_report_design", "configtag", "B1");
        // Entries are keyed by component id, next to isInit. The empty entry for c2 is skipped,
        // the x field is dropped, and the text's dataset is wrapped as a source object.
        event(v, "dataSourceSync", json("isInit", true, String.valueOf(ids[1]), json("name", "c1", "type", "bar", "category", "资金",
            "dataset", JSON.parseArray("[{\"dim\":\"现金\"}]"), "x", 3), String.valueOf(ids[3]), json("name", "t1", "type", "text", "dataset", "文字"),
            String.valueOf(ids[2]), ""));
        // The components are cached under the user id joined to the board tag. The board title is
        // cached under the same key with "title" added.
        List<?> cached = kd.bos.entity.cache.AppCache.get("tda").get(USER + "B1", List.class);
        assertEquals("[{\"category\":\"资金\",\"dataset\":[{\"dim\":\"现金\"}],\"name\":\"c1\",\"type\":\"bar\"},"
            + "{\"dataset\":[{\"source\":\"文字\"}],\"name\":\"t1\",\"type\":\"text\"}]", JSON.toJSONString(cached.stream()
                .sorted((a, b) -> ((kd.bd.gbs.plugin.largeboard.property.GptAnlsDiaGramProp) a).getName()
                    .compareTo(((kd.bd.gbs.plugin.largeboard.property.GptAnlsDiaGramProp) b).getName())).toArray()));
        assertEquals("资金看板", kd.bos.entity.cache.AppCache.get("tda").get(USER + "B1title", String.class));

        kd.bos.entity.cache.AppCache.reset();
        // After a cache reset, a sync that carries only isInit caches no component list.
        event(v, "dataSourceSync", json("isInit", true));
        assertNull(kd.bos.entity.cache.AppCache.get("tda").get(USER + "B1", List.class));
    }

    @Test
    void ld11_saveRecordsTheDifferenceToTheRootBoardsChart() {
        board("B1", "根");
        // The root chart's config has a color and a null sub, which the derived chart's save will
        // differ from.
        diagram("B1", "c1", "bar", 0, "versionidentifier", "0", "configtext_tag", "{\"title\":{\"text\":\"c1\"},\"color\":\"red\",\"sub\":null}");
        DynamicObject derived = board("B1X", "派生", "parentbillno", "B1", "versionidentifier", "1");
        DynamicObject chart = diagram("B1X", "c1", "bar", 0, "versionidentifier", "1", "parentbillno", "B1");
        View v = designer("gbs_report_design", "configtag", "B1X");
        JSONObject loaded = event(v, "init", "[]");
        JSONObject c1 = item(loaded, "c1");
        c1.put("content", JSON.parseObject("{\"title\":{\"text\":\"新\"},\"size\":2,\"sub\":\"s\"}"));
        event(v, "save", json("pageConfig", loaded.getJSONObject("pageConfig"), "itemList", Collections.singletonList(c1)));
        DynamicObject saved = Store.get("gbs_diagram", chart.getPkValue());
        // Nested keys are flattened with dots. Each value is a pair of root value and new value.
        // "missing" marks a side that lacks the key, and a null on the root side is kept.
        assertEquals(JSON.parseObject("{\"title.text\":[\"c1\",\"新\"],\"color\":[\"red\",\"missing\"],\"size\":[\"missing\",2],\"sub\":[null,\"s\"]}"),
            JSON.parseObject(saved.getString("diffconfig_tag")));
        assertEquals(saved.get("diffconfig_tag"), saved.get("diffconfig"));
        // The save writes to the derived chart and leaves the derived board as the second stored
        // board.
        assertEquals(derived.getPkValue().toString(), Store.all("gbs_largeboard").get(1).getPkValue().toString());
    }
}
