/*
 * Extends the data service list with three things: theme filtering, opening a data query report
 * for one selected service, and an upgrade button that seeds missing records. Filtering reads
 * "biztheme" and "bizmenu" from the list's custom parameters. When the optional isshowall field is
 * on and a menu is given, the list shows rows whose theme starts with the menu; otherwise it shows
 * only the exact theme. Seeding gathers the plugin classes already stored, creates "plugin" type
 * services for snapshot schedules and diagrams whose class is new, derives their theme from two
 * static maps, and saves them in one batch before the upgrade service runs.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.gbs.plugin.largeboard.helper.EmptyUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DataServiceListPlugin extends AbstractListPlugin {

    private static final Log logger = LogFactory.getLog(DataServiceListPlugin.class);
    private static final String BTN_INIT = "initbutton";
    private static final String BTN_UPGRADE = "btn_upgrade";
    /**
     * Map a key to a business theme. scheduleMap: short keys such as "arap" match the fifth package
     * segment of a schedule plugin class; "credit" and "creditlimit" share tda_credit. diagramMap:
     * board numbers (a diagram's billno), each "_blue" board with the theme of its base board.
     */
    private static final Map<String, String> scheduleMap = new HashMap<>();
    private static final Map<String, String> diagramMap;

    static {
        scheduleMap.put("arap", "tda_arap");
        scheduleMap.put("bank", "tda_bank");
        scheduleMap.put("bankacct", "tda_bankacct");
        scheduleMap.put("cash", "tda_cash");
        scheduleMap.put("ccr", "tda_ccr");
        scheduleMap.put("credit", "tda_credit");
        scheduleMap.put("creditlimit", "tda_credit");
        scheduleMap.put("finance", "tda_finance");
        scheduleMap.put("gm", "tda_gm");
        scheduleMap.put("interloan", "tda_interloan");
        scheduleMap.put("invest", "tda_invest");
        scheduleMap.put("liquidity", "tda_liquidity");
        scheduleMap.put("note", "tda_note");
        scheduleMap.put("settle", "tda_settle");
        scheduleMap.put("synthesis", "tda_synthesis");
        diagramMap = new HashMap<>();

        diagramMap.put("tda_anls_arap", "tda_arap");
        diagramMap.put("tda_anls_arap_blue", "tda_arap");

        diagramMap.put("tda_anls_bank", "tda_bank");
        diagramMap.put("tda_anls_bank_blue", "tda_bank");

        diagramMap.put("tda_anls_bankacct", "tda_bankacct");
        diagramMap.put("tda_anls_bankacct_blue", "tda_bankacct");

        diagramMap.put("tda_anls_cashanls", "tda_cash");
        diagramMap.put("tda_anls_cashanls_blue", "tda_cash");

        diagramMap.put("tda_conf_fundccr", "tda_ccr");
        diagramMap.put("tda_conf_fundccr_blue", "tda_ccr");

        diagramMap.put("tda_anls_creditm", "tda_credit");
        diagramMap.put("tda_anls_creditm_blue", "tda_credit");

        diagramMap.put("tda_anls_finance", "tda_finance");
        diagramMap.put("tda_anls_finance_blue", "tda_finance");

        diagramMap.put("tda_anls_gm", "tda_gm");
        diagramMap.put("tda_anls_gm_blue", "tda_gm");

        diagramMap.put("tda_anls_interloan", "tda_interloan");
        diagramMap.put("tda_anls_interloan_blue", "tda_interloan");

        diagramMap.put("tda_anls_invest", "tda_invest");
        diagramMap.put("tda_anls_invest_blue", "tda_invest");

        diagramMap.put("tda_anls_liquidity", "tda_liquidity");
        diagramMap.put("tda_anls_liquidity_blue", "tda_liquidity");

        diagramMap.put("tda_anls_note", "tda_note");
        diagramMap.put("tda_anls_note_blue", "tda_note");

        diagramMap.put("tda_anls_settle", "tda_settle");
        diagramMap.put("tda_anls_settle_blue", "tda_settle");

        diagramMap.put("tda_anls_synthesis", "tda_synthesis");
        diagramMap.put("tda_anls_synthesis_blue", "tda_synthesis");

        diagramMap.put("tda_anls_home", "tda_home");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar item clicks arrive from the "toolbarap" control and are routed by item key in
        // itemClick.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case BTN_UPGRADE:
                // Seeding runs before the upgrade service, which is called with all-null
                // arguments. The success tip appears once both calls return without throwing.
                initDataService();
                DataServiceUpgradeService upgrade = new DataServiceUpgradeService();
                upgrade.beforeExecuteSqlWithResult(null, null, null, null);
                this.getView().showSuccessNotification("success");
                break;
            case "btn_viewdata":
                // getSelectedId shows its own tip and returns null unless exactly one distinct
                // record is selected, so in that case no report opens.
                Long selectedId = this.getSelectedId();
                if (selectedId != null) {
                    ReportShowParameter showParameter = new ReportShowParameter();
                    showParameter.setFormId("tda_dataservicequery");
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    // The report form receives the chosen record through the "dataservice" custom
                    // parameter.
                    showParameter.getCustomParams().put("dataservice", selectedId);
                    this.getView().showForm(showParameter);
                }
                break;
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        // The isshowall field is optional on the list entity; when it is absent, no theme filter
        // is added here.
        IDataEntityProperty prop = this.getModel().getDataEntityType().findProperty("isshowall");
        if (prop != null) {
            Boolean isShowAll = (Boolean) this.getModel().getValue("isshowall");
            Map<String, Object> customParams = param.getCustomParams();
            String biztheme = (String) customParams.get("biztheme");
            String bizmenu = (String) customParams.get("bizmenu");
            // 显示全部时按业务目录前缀过滤，否则只显示当前专题
            if (isShowAll && EmptyUtil.isNoEmpty(bizmenu)) {
                QFilter qFilter = new QFilter("biztheme", "like", bizmenu + "%");
                e.getQFilters().add(qFilter);
            } else if (EmptyUtil.isNoEmpty(biztheme)) {
                QFilter qFilter = new QFilter("biztheme", "=", biztheme);
                e.getQFilters().add(qFilter);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        IDataEntityProperty prop = this.getModel().getDataEntityType().findProperty("isshowall");
        // A list opened as an F7 from a filter starts with only the current theme shown.
        if (prop != null && param.isF7ClickByFilter()) {
            // 切换到显示当前专题
            this.getModel().setValue("isshowall", false);
        }
        // 设置过滤条件为附加的业务专题
        Map<String, Object> customParams = param.getCustomParams();
        String biztheme = (String) customParams.get("biztheme");
        if (EmptyUtil.isNoEmpty(biztheme)) {
            // Sets the initial filter on the bill list control, in addition to the query filters
            // that setFilter adds.
            BillList billList = (BillList) this.getView().getControl("billlistap");
            QFilter qFilter = new QFilter("biztheme", "=", biztheme);
            billList.setFilter(qFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Reads the new value from the first change entry, because the isshowall toggle is a
        // single header field.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if ("isshowall".equals(fieldKey)) {
            ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
            Map<String, Object> customParams = param.getCustomParams();
            String biztheme = (String) customParams.get("biztheme");
            String bizmenu = (String) customParams.get("bizmenu");
            BillList billList = (BillList) this.getView().getControl("billlistap");
            Boolean isshowall = (Boolean) newValue;
            // Uses the same rule as setFilter but applies it straight to the bill list, which then
            // has to be refreshed to reload its rows.
            if (isshowall && EmptyUtil.isNoEmpty(bizmenu)) {
                QFilter qFilter = new QFilter("biztheme", "like", bizmenu + "%");
                billList.setFilter(qFilter);
            } else if (EmptyUtil.isNoEmpty(biztheme)) {
                QFilter qFilter = new QFilter("biztheme", "=", biztheme);
                billList.setFilter(qFilter);
            }
            billList.refresh();
        }
    }

    protected Long getSelectedId() {
        BillList billList = (BillList) this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.size() <= 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "AbstractTmcListPlugin_0", "tmc-fbp-formplugin", new Object[0]));
            return null;
        } else {
            // Counts distinct primary keys. For example, two selected entries with the same id
            // count as one, and the first row's id is returned.
            Set<Long> idSet = new HashSet(selectedRows.size());

            for (int i = 0; i < selectedRows.size(); ++i) {
                idSet.add((Long) selectedRows.get(i).getPrimaryKeyValue());
            }

            if (idSet.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据进行处理。", "AbstractTmcListPlugin_1",
                        "tmc-fbp-formplugin", new Object[0]));
                return null;
            } else {
                return (Long) selectedRows.get(0).getPrimaryKeyValue();
            }
        }
    }



    /**
     * 初始化数据服务列表
     */
    private void initDataService() {
        // 已经存在的插件
        Set<String> pluginSet = new HashSet<>(200);
        // The filter 1 = 1 matches every data service record.
        try (DataSet dataServiceDs = QueryServiceHelper.queryDataSet("DataServiceUpgradeService",
                "gbs_dataservice", "id,plugin", new QFilter("1", "=", 1).toArray(), null)) {
            for (Row dataService : dataServiceDs) {
                pluginSet.add(dataService.getString("plugin"));
            }
        }
        List<DynamicObject> saveDataServiceList = new ArrayList<>(200);
        // 组装查询调度方案的过滤条件
        QFilter scheduleFilter = new QFilter("queryplugin", "is not null", null).and("reporttype", "=", "qing");
        try (DataSet snapSchedule = QueryServiceHelper.queryDataSet("DataServiceInit_fcs_snapschedule", "fcs_snapschedule", "id,number,name,queryplugin", scheduleFilter.toArray(), null)) {
            for (Row schedule : snapSchedule) {
                String pluginname = schedule.getString("queryplugin");
                if (EmptyUtil.isNoEmpty(pluginname) && !pluginSet.contains(pluginname)) {
                    String biztheme = getScheduleBizTheme(pluginname);
                    // The schedule's number and name become the new service's number and name.
                    createNewDataService(schedule.getString("number"), schedule.getString("name"), biztheme, pluginname, saveDataServiceList, pluginSet);
                }
            }
        }
        // 查询业务专题配置的取数插件
        try (DataSet diagrams = QueryServiceHelper.queryDataSet("DataServiceInit", "gbs_diagram", "id,billno,name,pluginname", new QFilter("pluginname", "!=", " ").toArray(), null)) {
            for (Row diagram : diagrams) {
                String pluginname = diagram.getString("pluginname");
                if (EmptyUtil.isNoEmpty(pluginname) && !pluginSet.contains(pluginname)) {
                    String biztheme = getDiagramBizTheme(diagram.getString("billno"));
                    // Diagram-based services get no number, only the diagram's name.
                    createNewDataService(null, diagram.getString("name"), biztheme, pluginname, saveDataServiceList, pluginSet);
                }
            }
        }
        SaveServiceHelper.save(saveDataServiceList.toArray(new DynamicObject[0]));
    }

    private static void createNewDataService(String billno, String name, String biztheme, String pluginname, List<DynamicObject> saveDataServiceList, Set<String> pluginSet) {
        // Builds an unsaved record of type "plugin" with status "C", enabled "1" and ispreset
        // false. Adding the class to pluginSet blocks duplicates later in the same run.
        DynamicObject dataService = BusinessDataServiceHelper.newDynamicObject("gbs_dataservice");
        dataService.set("number", billno);
        dataService.set("name", name);
        dataService.set("status", "C");
        dataService.set("enable", "1");
        dataService.set("servicetype", "plugin");
        dataService.set("biztheme", biztheme);
        dataService.set("plugin", pluginname);
        dataService.set("ispreset", false);
        saveDataServiceList.add(dataService);
        pluginSet.add(pluginname);
    }

    /**
     * Takes the fifth dot-separated segment of the class name. For example, "p0.p1.p2.p3.arap.Cls"
     * gives "arap", which maps to "tda_arap". A name with fewer than five segments throws inside
     * the try and is logged, and an unmapped segment returns null; both cases leave the theme
     * null.
     */
    private String getScheduleBizTheme(String pluginname) {
        try {
            return scheduleMap.get(pluginname.split("\\.")[4]);
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Looks the theme up by board number. For example, "tda_anls_home" gives "tda_home", and any
     * unlisted billno gives null.
     */
    private String getDiagramBizTheme(String billno) {
        try {
            return diagramMap.get(billno);
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }
}
