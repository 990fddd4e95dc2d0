/*
 * Drives the data-service maintenance form, its lists and F7 picker, and the upgrade that creates
 * data-service records, through host views as a user would use them. The tests open forms, set
 * values, click controls and toolbar items, then read tips, errors, child views and stored
 * records. FIELDS and mustInput turn the required state of the four type-dependent fields into one
 * list, so each type's rule is a single comparison. Order matters: a click must open a child
 * before lastChild returns it, and rows must be selected before a toolbar item acts on them.
 */
package kd.bd.gbs.plugin.largeboard.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bd.gbs.plugin.largeboard.api.IDataSnapExecute;
import kd.bd.gbs.plugin.largeboard.enums.DataServiceTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.standin.Host;
import kd.bos.standin.Meta;
import kd.bos.standin.Store;
import kd.bos.standin.View;
import kd.bos.standin.apps.TdaDiagramDataPlugin;

/** LF1-LF8, LF17, LF18: the data-service form and lists, and the upgrade that registers plug-in data services. */
class DataServiceTest extends FormsFixture {
    /**
     * The fields whose required state depends on servicetype, in the order mustInput reports them.
     */
    private static final String[] FIELDS = {"plugin", "bizapp", "service", "method"};

    private static List<Boolean> mustInput(View v) {
        return Arrays.stream(FIELDS).map(v::isMustInput).collect(Collectors.toList());
    }

    @Test
    void lf1_requiredFieldsFollowTheServiceType() {
        View v = Host.open("gbs_dataservice");
        // A new form requires only plugin.
        assertEquals(Arrays.asList(true, false, false, false), mustInput(v));
        v.setValue("bizdataservicename", "Cash analysis");
        // Choosing mservice makes bizapp, service and method required, and clears the
        // bizdataservicename set just before.
        v.setValue("servicetype", "mservice");
        assertEquals(Arrays.asList(false, true, true, true), mustInput(v));
        assertNull(v.getModel().getValue("bizdataservicename"));
        // a type that needs none of them
        v.setValue("servicetype", "qingmodel");
        assertEquals(Arrays.asList(false, false, false, false), mustInput(v));
    }

    @Test
    void lf2_pickTheBusinessDataService() {
        DynamicObject scheme = put("epdm_analysis", "number", "E1", "name", "Cash analysis");
        View v = Host.open("gbs_dataservice");
        // Under epmdatamodel, clicking the name field opens an epdm_analysis lookup list as the
        // latest child.
        v.setValue("servicetype", "epmdatamodel");
        v.click("bizdataservicename");
        ListView lookup = (ListView) v.lastChild();
        assertEquals("epdm_analysis", lookup.getBillFormId());
        assertTrue(lookup.getListShowParameter().isLookUp());
        assertEquals(ShowType.Modal, lookup.getFormShowParameter().getOpenStyle().getShowType());
        lookup.selectRows(0);
        lookup.ok();
        // OK copies the selected scheme's name and id back to the form.
        assertEquals("Cash analysis", v.getModel().getValue("bizdataservicename"));
        assertEquals(scheme.getPkValue(), v.getModel().getValue("bizdataserviceid"));

        // the lookup opens on the current choice; OK with nothing selected clears it
        v.click("bizdataservicename");
        lookup = (ListView) v.lastChild();
        // Reopening preselects the current choice; confirming with no ids selected clears the
        // name.
        assertEquals(1, lookup.getSelectedRows().size());
        lookup.selectIds();
        lookup.ok();
        assertNull(v.getModel().getValue("bizdataservicename"));

        // the lookup entity of the type is not deployed: a tip, nothing opens
        Meta.undeploy("faf_dataservice");
        v.setValue("servicetype", "ibadataservice");
        int children = v.children().size();
        v.click("bizdataservicename");
        assertEquals(children, v.children().size());
        assertEquals(Collections.singletonList("找不到“智能经营分析”应用的业务对象faf_dataservice，请确认已部署或升级应用。"), v.tips());
    }

    @Test
    void lf3_themeComboNarrowsToTheCallersMenu() {
        // A list opened with bizmenu tda_c narrows the new form's theme combo to these three
        // values.
        ListView menuList = list("tda_dataservice_layout", "bizmenu", "tda_c");
        menuList.operate("new");
        assertEquals(Arrays.asList("tda_cash", "tda_ccr", "tda_credit"), themes(menuList.lastChild()));
        // opened without a menu: all themes stay
        ListView plain = list("tda_dataservice_layout");
        plain.operate("new");
        // Without a menu, all 15 themes remain.
        assertEquals(15, plain.lastChild().comboItems("biztheme").size());
    }

    @Test
    void lf4_saveChecksThePluginClass() {
        View v = Host.open("gbs_dataservice");
        v.setValue("name", "Chart data");
        // A class that does not exist makes save return null with one error, and nothing is
        // stored.
        v.setValue("plugin", "kd.tmc.tda.report.cash.qing.Missing");
        assertNull(v.operate("save"));
        assertEquals(Collections.singletonList("插件类不存在或未继承接口IDataSnapExecute"), v.errors());
        assertTrue(Store.all("gbs_dataservice").isEmpty());
        // A class that implements IDataSnapExecute saves, and its name is stored as plugin.
        v.setValue("plugin", TdaDiagramDataPlugin.class.getName());
        assertTrue(v.operate("save").isSuccess());
        assertEquals(Collections.singletonList(TdaDiagramDataPlugin.class.getName()), stored("gbs_dataservice", "plugin"));
    }

    @Test
    void lf18_pluginContract() throws Exception {
        // every type the form offers is one the designer dispatches on
        for (ValueMapItem i : ((ComboProp) Meta.type("gbs_dataservice").getProperty("servicetype")).getComboItems()) {
            // Every combo value must be a key of VALUE_MAP; a missing one would give null and
            // throw here.
            assertEquals(i.getValue(), DataServiceTypeEnum.VALUE_MAP.get(i.getValue()).getValue());
        }
        // a plug-in that gives only its data: the optional members answer null, which the callers check
        IDataSnapExecute dataOnly = (para, filters, args) -> null;
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(dataOnly.data("f", "s", null), dataOnly.getShowFormId(),
            dataOnly.getDiagramParams(Collections.emptyMap())));
    }

    @Test
    void lf5_listFiltersByThemeOrMenu() {
        put("gbs_dataservice", "name", "Cash", "biztheme", "tda_cash");
        put("gbs_dataservice", "name", "Credit", "biztheme", "tda_credit");
        put("gbs_dataservice", "name", "No theme");
        // An F7 list opened by filter with theme tda_cash and menu tda shows only the matching
        // service.
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("tda_dataservice_layout");
        p.setF7ClickByFilter(true);
        p.setCustomParam("biztheme", "tda_cash");
        p.setCustomParam("bizmenu", "tda");
        ListView l = (ListView) Host.open(p);
        assertEquals(Collections.singletonList("Cash"), column(l, "name").stream().map(String::valueOf).collect(Collectors.toList()));
        // isshowall drops the theme filter but keeps the menu, so Credit appears while No theme
        // does not.
        l.setValue("isshowall", true);
        assertEquals(Arrays.asList("Cash", "Credit"), column(l, "name").stream().map(String::valueOf).collect(Collectors.toList()));
        // no theme and no menu: every service shows
        assertEquals(3, list("tda_dataservice_layout").rows().size());
    }

    @Test
    void lf6_openTheDataQueryOfOneService() {
        put("gbs_dataservice", "name", "A");
        DynamicObject b = put("gbs_dataservice", "name", "B");
        ListView l = list("gbs_dataservice");
        // With no selection the button gives a tip, and with two rows selected a second tip;
        // nothing opens in either case.
        l.itemClick("toolbarap", "btn_viewdata");
        assertEquals(Collections.singletonList("请选择要执行的数据。"), l.tips());
        l.selectRows(0, 1);
        l.itemClick("toolbarap", "btn_viewdata");
        assertEquals("请选择单条数据进行处理。", l.tips().get(1));
        assertTrue(l.children().isEmpty());
        // With one row selected, the query report opens in a new tab with the chosen service's id
        // as its dataservice parameter.
        l.selectRows(1);
        l.itemClick("toolbarap", "btn_viewdata");
        View report = l.lastChild();
        assertEquals("tda_dataservicequery", report.getFormShowParameter().getFormId());
        assertEquals(ShowType.MainNewTabPage, report.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(b.getPkValue(), param(report, "dataservice"));
    }

    @Test
    void lf7_upgradeRegistersPluginDataServicesAndLinksCharts() {
        // The upgrade makes a service from S1 only. S2's plugin already has Known, and S3 is of
        // the report type. Of the charts, only AR chart gets a new service, since Cash chart's
        // plugin is covered once S1 is registered.
        put("gbs_dataservice", "name", "Known", "plugin", "kd.tmc.tda.report.bank.qing.BankPlugin");
        put("fcs_snapschedule", "number", "S1", "name", "Cash report", "queryplugin", "kd.tmc.tda.report.cash.qing.CashPlugin", "reporttype", "qing");
        put("fcs_snapschedule", "number", "S2", "name", "Bank report", "queryplugin", "kd.tmc.tda.report.bank.qing.BankPlugin", "reporttype", "qing");
        put("fcs_snapschedule", "number", "S3", "name", "Old report", "queryplugin", "kd.tmc.tda.report.note.NotePlugin", "reporttype", "report");
        DynamicObject chart = put("gbs_diagram", "billno", "tda_anls_arap_blue", "name", "AR chart", "pluginname", "kd.tmc.tda.anls.ArapChart");
        put("gbs_diagram", "billno", "tda_anls_cashanls", "name", "Cash chart", "pluginname", "kd.tmc.tda.report.cash.qing.CashPlugin");
        ListView l = list("gbs_dataservice");
        l.itemClick("toolbarap", "btn_upgrade");
        assertEquals(Collections.singletonList("success"), l.successes());
        assertEquals(Arrays.asList("Known", "Cash report", "AR chart"), stored("gbs_dataservice", "name").stream().map(String::valueOf)
            .collect(Collectors.toList()));
        // the schedule's theme from its package, the chart's from its board
        assertEquals(Arrays.asList("", "tda_cash", "tda_arap"), stored("gbs_dataservice", "biztheme"));
        DynamicObject arap = Store.all("gbs_dataservice").get(2);
        // A service created from a chart gets an empty number, type plugin and status C, and the
        // chart is linked to it.
        assertEquals(Arrays.asList("", "plugin", "C"), Arrays.asList(arap.get("number"), arap.get("servicetype"), arap.get("status")));
        assertEquals(arap.getPkValue(), Store.get("gbs_diagram", chart.getPkValue()).getDynamicObject("dataservice").getPkValue());
    }

    @Test
    void lf8_upgradeServiceLinksChartsToTheirPluginsService() {
        DynamicObject chart = put("gbs_diagram", "billno", "B1", "pluginname", "kd.tmc.tda.anls.ArapChart");
        DataServiceUpgradeService upgrade = new DataServiceUpgradeService();
        // no data services yet: nothing to link
        UpgradeResult r = upgrade.beforeExecuteSqlWithResult("1.5", "300", "tmc", "kd_1.5.300_gbs.sql");
        assertTrue(r.isSuccess());
        assertNull(Store.get("gbs_diagram", chart.getPkValue()).get("dataservice"));
        // Once a service with the chart's plugin exists, the same call reports warning and links
        // the chart to it.
        DynamicObject ds = put("gbs_dataservice", "name", "AR", "plugin", "kd.tmc.tda.anls.ArapChart");
        r = upgrade.beforeExecuteSqlWithResult("1.5", "300", "tmc", "kd_1.5.300_gbs.sql");
        assertEquals("warning", r.getEl());
        assertEquals(ds.getPkValue(), Store.get("gbs_diagram", chart.getPkValue()).getDynamicObject("dataservice").getPkValue());
    }

    @Test
    void lf17_quickNewInTheF7List() {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_listf7");
        p.setBillFormId("gbs_dataservice");
        ListView f7 = (ListView) Host.open(p);
        // OK with nothing selected opens no child.
        f7.click("btnok");
        assertTrue(f7.children().isEmpty());
        // The new button opens a gbs_dataservice form that stays open.
        f7.click("btnnew");
        assertEquals("gbs_dataservice", f7.lastChild().getEntityId());
        assertFalse(f7.lastChild().isClosed());
    }
}
