/*
 * Backs the large-screen board list: it filters rows by the menu's theme prefix, keeps selection
 * to one row, and turns toolbar operations into opened forms for the selected board. The view,
 * extension and design operations all go through openSelectedLargeBoardPage, and the new button
 * opens a modal only after a permission check. The SQL operation opens an export modal; when it
 * closes, closedCallBack reads the current row again and builds either an insert script or an
 * update script for the board and its diagrams. Insert scripts come from PreInsDataScriptBuilder,
 * while update scripts are hand-built from the static field lists. Both scripts are handed to
 * GenSqlHelper for export.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.plugin.largeboard.helper.EmptyUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptBuilder;

/**
 * @ClassName LargeBoardListPlugin
 * @Description 大屏看板列表插件
 */
public class LargeBoardListPlugin extends AbstractListPlugin {

    /**
     * These keys are registered as click listeners and also matched as operate keys in
     * afterDoOperation, so a rename must change both places and the form's operation keys.
     */
    private static final String BTN_VIEW = "viewbtn";
    private static final String BTN_CONFIG = "configbtn";
    private static final String BTN_DESIGN = "designbtn";
    private static final String BTN_GENSQL = "gensql";

    /**
     * Handled in itemClick, not afterDoOperation, so it depends on the toolbar item-click listener
     * registered for "toolbarap".
     */
    public static final String BTN_ADDNEW = "tblnew";

    private static final String BTN_GENDATA = "tblgendata";

    /**
     * Serves as both the id of the opened export form and the action id of its close callback;
     * closedCallBack only checks that the action id is non-empty, not which one it is.
     */
    private static final String FORM_KEY_EXPORT = "gbs_export_model";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_VIEW, BTN_CONFIG, BTN_DESIGN, BTN_GENSQL, BTN_GENDATA);// 注册toolbar按钮事件
        addItemClickListeners("toolbarap");
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // When the list was opened without a "bizmenu" custom parameter, no filter is added and
        // every row is listed.
        super.setFilter(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object bizMenu = formShowParameter.getCustomParam("bizmenu");
        if(bizMenu != null){
            bizMenu = String.valueOf(bizMenu);
            // The pattern is the menu value followed by "_%"; for example, bizmenu "fund" gives
            // the pattern "fund_%".
            QFilter qFilter = new QFilter("biztheme","like",bizMenu + "_%");
            e.getQFilters().add(qFilter);
        }
    }

    /**
     * 添加表单创建前监听事件
     *
     * @param e 表单打开事件
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        // With multi-select off, getCurrentSelectedRowInfo in openSelectedLargeBoardPage and
        // closedCallBack refers to a single current row.
        formShowParameter.setMultiSelect(false);
    }

    /**
     * 监听工具栏执行点击
     *
     * @param afterDoOperationEventArgs the after do operation event args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Operate keys other than the four cases fall through the switch and do nothing here.
        String opKey = afterDoOperationEventArgs.getOperateKey();
        switch (opKey) {
            case BTN_VIEW:// 查看看板功能
                openSelectedLargeBoardPage("gbs_rp_design_show");
                break;
            case BTN_CONFIG:// 扩展图表功能
                openSelectedLargeBoardPage("gbs_largeboard");
                break;
            case BTN_DESIGN:
                openSelectedLargeBoardPage("gbs_report_design");
                break;
            case BTN_GENSQL:// 生成sql
                genLargeBoardSql();
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        if (BTN_ADDNEW.equals(key)) {
            Boolean addPermResult;
            // Checks the current user against the "gbs" application, the gbs_largeboard entity and
            // a fixed permission item id; when the check fails, nothing opens and no message is
            // shown.
            addPermResult = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    AppMetadataCache.getAppInfo("gbs").getId(), "gbs_largeboard", "47156aff000000ac");
            if (addPermResult) {
                openNewDesignPage();
            }
        }
    }

    /**
     * 打开选中大屏的查看、扩展或设计页面
     */
    private void openSelectedLargeBoardPage(String formId) {
        // With no current row, the method returns without opening anything or telling the user.
        BillList billList = this.getControl("billlistap");
        // 获取选中行信息
        ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
        if(selectedRow == null){
            return;
        }
        // 根据id获取大屏信息
        QFilter qFilter = new QFilter("id", "=", selectedRow.getPrimaryKeyValue());
        // queryOne can return null if the row no longer exists; each branch below handles that
        // case differently.
        DynamicObject largeBoard = QueryServiceHelper.queryOne("gbs_largeboard", "name,biztheme,themename,themecode,billno,versionidentifier", new QFilter[]{qFilter});
        FormShowParameter param = new FormShowParameter();
        // Every target form receives the selected row's bill number as "configtag", whether or not
        // the board query found a row.
        param.getCustomParams().put("configtag", selectedRow.getBillNo());
        param.setFormId(formId);
        // Only the show form is told to skip its permission check; the design and extension forms
        // get no such flag.
        if ("gbs_rp_design_show".equals(formId)) {
            param.setCustomParam("skippermcheck", "true");
        }
        // 设置弹窗样式
        if(formId.equals("gbs_largeboard")) {
            // A board deleted since the list was loaded has nothing to extend.
            if(largeBoard == null){
                return;
            }
            StyleCss css = new StyleCss();
            css.setWidth("690");
            css.setHeight("285");
            param.getOpenStyle().setInlineStyleCss(css);
            param.setCustomParam("name", largeBoard.get("name"));
            param.setCustomParam("biztheme", largeBoard.get("biztheme"));
            param.setCustomParam("themename", largeBoard.get("themename"));
            param.setCustomParam("themecode", largeBoard.get("themecode"));
            param.setCustomParam("parentbillno", largeBoard.get("billno"));
            param.setCustomParam("versionidentifier", largeBoard.get("versionidentifier"));
            param.setCaption(ResManager.loadKDString("大屏看板扩展", "LargeBoardListPlugin_0", "bd-gbs-plugin", new Object[0]));
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            // Passes the list's own bizmenu on so the opened form sees the same menu context that
            // setFilter used.
            param.getCustomParams().put("bizmenu", customParams.get("bizmenu"));
            param.getOpenStyle().setShowType(ShowType.Modal);
        }else{
            // The show and design forms still open in a new main tab when the board was not found;
            // they just keep the default caption.
            if(largeBoard != null){
                param.setCaption(largeBoard.getString("name"));
            }
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        this.getView().showForm(param);
    }

    /**
     * @return void
     * @Description 打开新的设计器页面
     **/
    private void openNewDesignPage() {
        // Opens the same modal form and size as the extension branch, but passes no configtag or
        // board attributes, only bizmenu, so the form starts blank.
        FormShowParameter param = new FormShowParameter();
        // 设置弹窗样式
        StyleCss css = new StyleCss();
        css.setWidth("690");
        css.setHeight("285");
        param.setFormId("gbs_largeboard");
        param.getOpenStyle().setInlineStyleCss(css);
        param.setCaption(ResManager.loadKDString("大屏看板", "LargeBoardListPlugin_1", "bd-gbs-plugin", new Object[0]));
        param.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        param.getCustomParams().put("bizmenu", customParams.get("bizmenu"));
        this.getView().showForm(param);
    }


    /**
     * @Description 弹出sql生成器配置页
     **/
    private void genLargeBoardSql() {
        // Only opens the export dialog; the SQL is generated later in closedCallBack when the
        // dialog closes.
        FormShowParameter para = new FormShowParameter();
        para.setFormId(FORM_KEY_EXPORT);
        para.setCloseCallBack(new CloseCallBack(this, FORM_KEY_EXPORT));
        para.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(para);
    }

    /**
     * 输入的回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if (EmptyUtil.isNoEmpty(event.getActionId())) {
            // The dialog's return data is expected to be a string map whose "key" entry names the
            // chosen button.
            Map<String, String> resultMap = (Map<String, String>) event.getReturnData();
            BillList billList = this.getControl("billlistap");
            // 获取选中行信息
            ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
            if(selectedRow == null){
                return;
            }
            Object pkId = selectedRow.getPrimaryKeyValue();
            // 根据id获取大屏信息
            QFilter qFilter = new QFilter("id", "=", pkId);
            // Both generators depend on this object: the insert path reads billno from it, and the
            // update path passes it to updateLargeBoardSQL, which reads its properties by the
            // names in largeBoardFields.
            DynamicObject largeBoard = QueryServiceHelper.queryOne("gbs_largeboard", "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,name,configtext,version,versiondescribe,biztheme,themecode,themename,enable,ispublish,isinitial,parentversion,versionidentifier,diffconfig,tenantid,parentbillno,prefabricate", new QFilter[]{qFilter});
            //根据大屏key生成sql
            if (EmptyUtil.isNoEmpty(resultMap) && EmptyUtil.isNoEmpty(largeBoard)) {
                // Only "buttoninsert" and "buttonupdate" produce a script; any other key generates
                // nothing.
                if (resultMap.get("key").equals("buttoninsert")) {
                    genLargeBoardSqlForInsert(largeBoard, pkId);
                }
                if (resultMap.get("key").equals("buttonupdate")) {
                    genLargeBoardSqlForUpdate(largeBoard,pkId);
                }
            }
        }
    }


    /**
     * @param largeBoard
     * @Description 生成大屏新增sql
     **/
    private void genLargeBoardSqlForInsert(DynamicObject largeBoard, Object pkId) {
        String billNo = largeBoard.getString("billno");
        // Single quotes are doubled so the bill number can sit inside the SQL string literals
        // built below.
        String escapedBillNo = billNo.replace("'", "''");
        String flag = "";
        //取编码后缀作为标识
        int lastIndexOf = billNo.lastIndexOf("_");
        // Computes the suffix used in file names. For "gbs_lb_blue_01", the last "_" is at 11 and
        // the one before it is at 6, so the flag is "blue_01". For "gbs_lb_01", the flag is "01".
        // With no underscore, lastIndexOf gives -1 and the whole bill number is used.
        if (billNo.contains("blue") || billNo.contains("_m")) {
            int secondLastIndexOf = billNo.lastIndexOf("_", lastIndexOf - 1);
            flag = billNo.substring(secondLastIndexOf + 1);
        } else {
            flag = billNo.substring(lastIndexOf + 1);
        }
        // A "kingdee" ISV id selects the kd_…_gbs_largeboard_<flag> naming; any other id names
        // files after the bill number.
        String isvId = ISVServiceHelper.getISVInfo().getId();
        StringBuilder tmc = new StringBuilder();
        //第一行
        tmc.append("/*  creator：").append(RequestContext.get().getUserName()).append("\r\n");
        //第二行
        tmc.append(ResManager.loadKDString("请注意数据库属于资金库：dbkey=\"tmc\"示例：", "LargeBoardListPlugin_2", "bd-gbs-plugin", new Object[0]));
        tmc.append("<SqlScript dbkey=\"tmc\" Separator=\";\" Type=\"KSQL\">preinsdata/");
        if(!"kingdee".equals(isvId)){
            tmc.append(isvId + "_");
            // The header names the file with a literal "X" and, for non-kingdee ISVs, an ISV
            // prefix; the exported file name built at the end uses the real iteration number and
            // no ISV prefix.
            tmc.append("1.5.X_" + billNo + ".sql").append("\r\n");
        }else{
            tmc.append("kd_1.5.X_gbs_largeboard_" + flag + ".sql").append("\r\n");
        }
        tmc.append("********************************************************************* \r\n");
        tmc.append("*/ \r\n");
        PreInsDataScriptBuilder scriptBuilder = new PreInsDataScriptBuilder();
        //大屏生成sql(大屏主表)
        String tmcSelect = "FID,FBILLNO,FBILLSTATUS,FCREATORID,FMODIFIERID,FAUDITORID,FAUDITDATE,FMODIFYTIME,FCREATETIME,FNAME,FCONFIGTEXT,FCONFIGTEXT_TAG,FVERSION,FVERSIONDESCRIBE,FBIZTHEME,FTHEMECODE,FTHEMENAME,FENABLE,FISPUBLISH,FISINITIAL,FPARENTVERSION,FVERSIONIDENTIFIER,FDIFFCONFIG,FDIFFCONFIG_TAG,FTENANTID,FPARENTBILLNO,FPREFABRICATE";
        // The primary key is concatenated directly into the where clause; the builder's "sql"
        // entry holds the generated insert text for the matching rows on the "sys" route.
        String tmcWhere = "FID = " + pkId;
        Map<String, Object> tmcMap = scriptBuilder.genInsertSQLScript(new DBRoute("sys"), "T_GBS_LARGEBOARD", tmcSelect, tmcWhere, null,null);
        tmc.append(tmcMap.get("sql"));
        tmc.append("\r\n\r\n");
        //大屏生成sql (多语字段)
        String tmcLSelect = "FPKID,FID,FLOCALEID,FNAME,FVERSIONDESCRIBE,FTHEMENAME";
        // The insert path exports only zh_CN language rows, whereas the update path targets the
        // request's current language.
        String tmcLWhere = "FID = " + pkId+ " AND flocaleid = 'zh_CN'";
        Map<String, Object> tmcLMap = scriptBuilder.genInsertSQLScript(new DBRoute("sys"), "T_GBS_LARGEBOARD_L", tmcLSelect, tmcLWhere, null,null);
        tmc.append(tmcLMap.get("sql"));
        tmc.append("\r\n\r\n");
        //注释掉的回滚语句
        tmc.append("--");
        tmc.append(ResManager.loadKDString("通过编码删除指标脚本需要自行放开注释：", "LargeBoardListPlugin_3", "bd-gbs-plugin", new Object[0])).append("\r\n");
        tmc.append("--DELETE FROM t_gbs_diagram_l WHERE FID IN (SELECT FID FROM t_gbs_diagram WHERE FBILLNO = '"+escapedBillNo+"') AND FLOCALEID = 'zh_CN';").append("\r\n");
        tmc.append("--DELETE FROM t_gbs_diagram WHERE FBILLNO= '"+escapedBillNo+"';").append("\r\n\r\n");

        //图表生成sql 查询图表相关信息拼接为lang [billNo, datafilter, xindex, yindex有多语] 组成sql
        String tmcDSelect = "FID,FBILLNO,FBILLSTATUS,FCREATORID,FMODIFIERID,FAUDITORID,FAUDITDATE,FMODIFYTIME,FCREATETIME,FCONFIGTEXT,FCONFIGTEXT_TAG,FCHARTCONTROL,FCHARTCONTROL_TAG,FPOSITION,FPOSITION_TAG,FTITLE,FHIGH,FWIDTH,FXAXIS,FYAXIS,FCHARTID,FLARGEBOARDNAME,FCATEGORY,FTYPE,FUSERXINDEX,FUSERYINDEX,FPLUGINNAME,FPLUGINKEY,FISPUBLISH,FISINITIAL,FDIAGRAMNUMBER,FENABLE,FTHEMECODE,FTHEMENAME,FVERSION,FVERSIONDESCRIBE,FSORTFIELD,FSORTFIELD_TAG,FDATAFILTER,FDATAFILTER_TAG,FUSERYINDEX1,FUSERSERIES,FNAME,FORIGINNAME,FZINDEX,FNUMBERFORMAT,FNUMBERFORMAT_TAG,FLEGENDOTHER,FTABLECOLUMNS,FDEFAULTOPTION,FDEFAULTOPTION_TAG,FMAPDATA,FVERSIONIDENTIFIER,FPARENTVERSION,FDIFFCONFIG,FDIFFCONFIG_TAG,FTENANTID,FPARENTBILLNO,FPID,FDATASERVICEID";
        // Diagrams are selected by FBILLNO equal to the board's bill number, which is how a
        // board's diagrams are tied to it throughout this class.
        String tmcDWhere = "FBILLNO = '" + escapedBillNo + "'";
        Map<String, Object> tmcDMap = scriptBuilder.genInsertSQLScript(new DBRoute("sys"), "T_GBS_DIAGRAM", tmcDSelect, tmcDWhere, "FID",null);
        tmc.append(tmcDMap.get("sql"));
        tmc.append("\r\n\r\n");
        //图表生成sql(多语字段)
        String tmcDLSelect = "FPKID,FID,FLOCALEID,FTITLE,FUSERXINDEX,FUSERYINDEX,FTHEMENAME,FVERSIONDESCRIBE,FUSERYINDEX1,FUSERSERIES,FNAME,FLEGENDOTHER,FTABLECOLUMNS,FMAPDATA";
        // Diagram language rows are found through a subquery on the same bill number, again
        // limited to zh_CN.
        String tmcDLWhere = "FID in (SELECT FID FROM T_GBS_DIAGRAM WHERE FBILLNO='" + escapedBillNo + "') AND flocaleid = 'zh_CN'" ;
        Map<String, Object> tmcDLMap = scriptBuilder.genInsertSQLScript(new DBRoute("sys"), "T_GBS_DIAGRAM_L", tmcDLSelect, tmcDLWhere, "FID",null);
        tmc.append(tmcDLMap.get("sql"));
        tmc.append("\r\n\r\n");

        // The iteration number appears only in the exported file names, not in the header.
        long iteration = GenSqlHelper.getIteration();

        if (!"kingdee".equals(isvId)) {
            // 导出长文本xml并写sql
            GenSqlHelper.exportLongTextXml(this.getView(), tmcDMap, billNo+"_X");
            GenSqlHelper.exportSql(this.getView(), tmc.toString().getBytes(StandardCharsets.UTF_8), "1.5." + iteration + "_" + billNo + ".sql");
        }else{
            // 导出长文本xml并写sql
            GenSqlHelper.exportLongTextXml(this.getView(), tmcDMap, flag+"_X_t_gbs_diagram");
            GenSqlHelper.exportSql(this.getView(), tmc.toString().getBytes(StandardCharsets.UTF_8), "kd_1.5." + iteration + "_gbs_largeboard_" + flag + ".sql");
        }

    }

    /**
     * Builds an update script instead of inserts: each board and diagram row gets an UPDATE
     * guarded by IF EXISTS. Rows missing from the target database are not created by this script.
     */
    private void genLargeBoardSqlForUpdate(DynamicObject largeBoard, Object pkId){
        String billNo = largeBoard.getString("billno");
        String escapedBillNo = billNo.replace("'", "''");
        QFilter qFilter = new QFilter("billno", "=",billNo);
        // The property list must cover every name derived from diagramFields. "titletag" and
        // "dataservice" are requested here because updateDiagramSQL maps FTITLE and FDATASERVICEID
        // to those names.
        DynamicObjectCollection diagramCollection = QueryServiceHelper.query("gbs_diagram", "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,configtext,chartcontrol,tenantid,position," +
                "titletag,high,width,xaxis,yaxis,chartid,largeboardname,category,zindex,type,userxindex,useryindex,pluginname,pluginkey,ispublish,isinitial,diagramnumber,enable,themecode,themename,version,versiondescribe," +
                "sortfield,datafilter,useryindex1,userseries,name,numberformat,legendother,tablecolumns,defaultoption,mapdata,versionidentifier,parentversion,diffconfig,parentbillno,originname,pid,dataservice", new QFilter[]{qFilter});
        String flag = "";
        //取编码后缀作为标识
        int lastIndexOf = billNo.lastIndexOf("_");
        if (billNo.contains("blue") || billNo.contains("_m")) {
            int secondLastIndexOf = billNo.lastIndexOf("_", lastIndexOf - 1);
            flag = billNo.substring(secondLastIndexOf + 1);
        } else {
            flag = billNo.substring(lastIndexOf + 1);
        }
        String isvId = ISVServiceHelper.getISVInfo().getId();
        StringBuilder tmc = new StringBuilder();
        //第一行
        tmc.append("/*  creator：").append(RequestContext.get().getUserName()).append("\r\n");
        //第二行
        tmc.append(ResManager.loadKDString("请注意数据库属于资金库：dbkey=\"tmc\"示例：", "LargeBoardListPlugin_2", "bd-gbs-plugin", new Object[0]));
        tmc.append("<SqlScript dbkey=\"tmc\" Separator=\";\" Type=\"KSQL\">preinsdata/");
        if(!"kingdee".equals(isvId)){
            tmc.append(isvId + "_");
            tmc.append("1.5.X_" + billNo + ".sql").append("\r\n");
        }else{
            tmc.append("kd_1.5.X_gbs_largeboard_" + flag + ".sql").append("\r\n");
        }
        tmc.append("********************************************************************* \r\n");
        tmc.append("*/ \r\n");

        PreInsDataScriptBuilder scriptBuilder = new PreInsDataScriptBuilder();
        //大屏生成sql(大屏主表)
        tmc.append("IF EXISTS (SELECT 1 FROM t_gbs_largeboard WHERE FID= ").append(pkId).append(")");
        tmc.append("\r\n");
        tmc.append(updateLargeBoardSQL(largeBoard));
        tmc.append("\r\n\r\n");
        //大屏生成sql(大屏主表多语)
        tmc.append("IF EXISTS (SELECT 1 FROM T_GBS_LARGEBOARD_L WHERE FID= ").append(pkId).append(")");
        tmc.append("\r\n");
        // updateLargeBoardLanguageSQL queries the board again by pkId instead of reusing
        // largeBoard.
        tmc.append(updateLargeBoardLanguageSQL(pkId));
        tmc.append("\r\n\r\n");
        //注释掉的回滚语句
        tmc.append("--");
        tmc.append(ResManager.loadKDString("通过编码删除指标脚本需要自行放开注释：", "LargeBoardListPlugin_3", "bd-gbs-plugin", new Object[0])).append("\r\n");
        tmc.append("--DELETE FROM t_gbs_diagram_l WHERE FID IN (SELECT FID FROM t_gbs_diagram WHERE FBILLNO = '"+escapedBillNo+"') AND FLOCALEID = 'zh_CN';").append("\r\n");
        tmc.append("--DELETE FROM t_gbs_diagram WHERE FBILLNO= '"+escapedBillNo+"';").append("\r\n\r\n");
        //图表生成sql
        updateDiagramSQL(diagramCollection,tmc);
        tmc.append("\r\n\r\n");
        //图表生成多语sql
        //图表生成sql 查询图表相关信息拼接为lang [billNo, datafilter, xindex, yindex有多语] 组成sql
        String tmcDSelect = "FID,FBILLNO,FBILLSTATUS,FCREATORID,FMODIFIERID,FAUDITORID,FAUDITDATE,FMODIFYTIME,FCREATETIME,FCONFIGTEXT,FCONFIGTEXT_TAG,FCHARTCONTROL,FCHARTCONTROL_TAG,FPOSITION,FPOSITION_TAG,FTITLE,FHIGH,FWIDTH,FXAXIS,FYAXIS,FCHARTID,FLARGEBOARDNAME,FCATEGORY,FTYPE,FUSERXINDEX,FUSERYINDEX,FPLUGINNAME,FPLUGINKEY,FISPUBLISH,FISINITIAL,FDIAGRAMNUMBER,FENABLE,FTHEMECODE,FTHEMENAME,FVERSION,FVERSIONDESCRIBE,FSORTFIELD,FSORTFIELD_TAG,FDATAFILTER,FDATAFILTER_TAG,FUSERYINDEX1,FUSERSERIES,FNAME,FORIGINNAME,FZINDEX,FNUMBERFORMAT,FNUMBERFORMAT_TAG,FLEGENDOTHER,FTABLECOLUMNS,FDEFAULTOPTION,FDEFAULTOPTION_TAG,FMAPDATA,FVERSIONIDENTIFIER,FPARENTVERSION,FDIFFCONFIG,FDIFFCONFIG_TAG,FTENANTID,FPARENTBILLNO,FPID,FDATASERVICEID";
        String tmcDWhere = "FBILLNO = '" + escapedBillNo + "'";
        // In this path, the generated diagram insert SQL is not appended to the script; tmcDMap is
        // used only for the long-text XML export below.
        Map<String, Object> tmcDMap = scriptBuilder.genInsertSQLScript(new DBRoute("sys"), "T_GBS_DIAGRAM", tmcDSelect, tmcDWhere, "FID",null);
        // updateDiagramLanguageSQL writes its own guarded per-diagram statements into tmc.
        updateDiagramLanguageSQL(diagramCollection,tmc);
        tmc.append("\r\n\r\n");
        long iteration = GenSqlHelper.getIteration();
        if (!"kingdee".equals(isvId)) {
            // 导出长文本xml并写sql
            GenSqlHelper.exportLongTextXml(this.getView(), tmcDMap, billNo+"_X");
            GenSqlHelper.exportSql(this.getView(), tmc.toString().getBytes(StandardCharsets.UTF_8), "1.5." + iteration + "_" + billNo + ".sql");
        }else{
            // 导出长文本xml并写sql
            GenSqlHelper.exportLongTextXml(this.getView(), tmcDMap, flag+"_X_t_gbs_diagram");
            GenSqlHelper.exportSql(this.getView(), tmc.toString().getBytes(StandardCharsets.UTF_8), "kd_1.5." + iteration + "_gbs_largeboard_" + flag + ".sql");
        }
    }


    /**
     * FID is left out because it is the WHERE key. Each column name maps to a property by dropping
     * a trailing "ID" for the three user columns, then the leading "F", then lowercasing; for
     * example, FCREATORID becomes FCREATOR and then creator.
     */
    private static final List<String> largeBoardFields = Arrays.asList("FBILLNO", "FBILLSTATUS", "FCREATORID", "FMODIFIERID", "FAUDITORID", "FAUDITDATE",
            "FMODIFYTIME", "FCREATETIME", "FNAME", "FCONFIGTEXT", "FVERSION", "FVERSIONDESCRIBE",
            "FBIZTHEME", "FTHEMECODE", "FTHEMENAME", "FENABLE", "FISPUBLISH", "FISINITIAL",
            "FPARENTVERSION", "FVERSIONIDENTIFIER", "FDIFFCONFIG", "FTENANTID", "FPARENTBILLNO", "FPREFABRICATE");
    /**
     * These are the board's multilingual columns, mapped to the properties name, versiondescribe
     * and themename by the same strip-and-lowercase rule.
     */
    private static final List<String> largeBoardLanguageFields = Arrays.asList("FNAME", "FVERSIONDESCRIBE",
            "FTHEMENAME");

    /**
     * Doubles single quotes so the text stays inside one literal; for example, it's becomes it''s.
     * A null value becomes the text "null" through String.valueOf.
     */
    private static String quoteLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }



    /**
     * Builds one UPDATE with every column in largeBoardFields. Timestamp columns are set to the
     * current time in the JVM's default time zone using the {ts'…'} escape, not to the stored
     * values. Empty values are written as a single space. User columns are written unquoted, and
     * everything else is quoted with quoteLiteral.
     */
    public StringBuilder updateLargeBoardSQL(DynamicObject largeBoard){
        StringBuilder sqlBuilder = new StringBuilder("UPDATE T_GBS_LARGEBOARD SET ");
        for (int i = 0; i < largeBoardFields.size(); i++) {
            String field = largeBoardFields.get(i);
            if (largeBoardFields.get(i).equals("FCREATORID") || largeBoardFields.get(i).equals("FMODIFIERID") || largeBoardFields.get(i).equals("FAUDITORID")) {
                field = largeBoardFields.get(i).replaceAll("ID", "");
            }
            field = field.substring(1).toLowerCase(); // Remove "F" and make it lowercase
            //时间戳字段
            if (field.equals("auditdate") || field.equals("createtime") || field.equals("modifytime")) {
                Date currentDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedTime = sdf.format(currentDate);
                sqlBuilder.append(largeBoardFields.get(i)).append("={ts'").append(formattedTime).append("'},");
            } else {
                // Treats a value as empty when EmptyUtil.isEmpty says so or when it equals the
                // empty string; in either case the column becomes ' ' rather than NULL.
                if (EmptyUtil.isEmpty(largeBoard.get(field)) || largeBoard.get(field).equals("")) {
                    sqlBuilder.append(largeBoardFields.get(i)).append("=' ',");
                } else {
                    if (field.equals("creator") || field.equals("modifier") || field.equals("auditor")) {
                        sqlBuilder.append(largeBoardFields.get(i)).append("=").append(largeBoard.get(field)).append(",");
                    } else {
                        sqlBuilder.append(largeBoardFields.get(i)).append("='").append(quoteLiteral(largeBoard.get(field))).append("',");
                    }
                }
            }
        }
        // Dropping the last character assumes at least one column was appended, which the
        // non-empty field list guarantees.
        sqlBuilder.setLength(sqlBuilder.length() - 1); // Remove the last comma
        sqlBuilder.append("\r\n");
        sqlBuilder.append(" WHERE FID=").append(largeBoard.getString("id")).append(";");
        sqlBuilder.append("\r\n");

        return sqlBuilder;
    }

    /**
     * Reads name, versiondescribe and themename fresh from the board by pkId and writes them all
     * quoted. Unlike the main-table update, empty values are not replaced by a space.
     */
    public StringBuilder updateLargeBoardLanguageSQL(Object pkId) {
        StringBuilder sqlBuilder = new StringBuilder("UPDATE T_GBS_LARGEBOARD_L SET ");
        QFilter qFilter = new QFilter("id", "=", pkId);
        DynamicObject largeBoardLanguage = QueryServiceHelper.queryOne("gbs_largeboard", "id,name,versiondescribe,themename", new QFilter[]{qFilter});

        for (int i = 0; i < largeBoardLanguageFields.size(); i++) {
            String field = largeBoardLanguageFields.get(i).substring(1).toLowerCase(); // Remove "F" and make it lowercase
            sqlBuilder.append(largeBoardLanguageFields.get(i)).append("='").append(quoteLiteral(largeBoardLanguage.get(field))).append("',");
        }
        sqlBuilder.setLength(sqlBuilder.length() - 1); // Remove the last comma
        // Only the row of the current language, the language the texts above were read in.
        sqlBuilder.append(" WHERE FID=").append(largeBoardLanguage.getString("id")).append(" AND FLOCALEID='").append(RequestContext.get().getLang()).append("';");

        return sqlBuilder;
    }

    /**
     * Each name must map to a property requested by the diagram query in
     * genLargeBoardSqlForUpdate; otherwise its value is read as missing.
     */
    private static final List<String> diagramFields = Arrays.asList("FBILLNO", "FBILLSTATUS", "FCREATORID", "FMODIFIERID", "FAUDITORID", "FAUDITDATE", "FMODIFYTIME", "FCREATETIME", "FCONFIGTEXT",
            "FCHARTCONTROL", "FPOSITION", "FTITLE", "FHIGH", "FWIDTH", "FXAXIS", "FYAXIS", "FCHARTID", "FLARGEBOARDNAME", "FCATEGORY", "FTYPE", "FUSERXINDEX",
            "FUSERYINDEX", "FPLUGINNAME", "FPLUGINKEY", "FDIAGRAMNUMBER", "FENABLE", "FTHEMECODE", "FTHEMENAME", "FVERSION", "FVERSIONDESCRIBE", "FSORTFIELD", "FDATAFILTER",
            "FUSERYINDEX1", "FUSERSERIES", "FNAME", "FORIGINNAME", "FZINDEX", "FNUMBERFORMAT", "FLEGENDOTHER", "FTABLECOLUMNS", "FDEFAULTOPTION",
            "FMAPDATA", "FVERSIONIDENTIFIER", "FPARENTVERSION", "FDIFFCONFIG", "FTENANTID", "FPARENTBILLNO", "FPID", "FDATASERVICEID");

    /**
     * FTITLE is read from the "titletag" property in updateDiagramLanguageSQL, just as in
     * updateDiagramSQL.
     */
    private static final List<String> diagramLanguageFields = Arrays.asList("FTITLE", "FUSERXINDEX",
            "FUSERYINDEX", "FTHEMENAME", "FVERSIONDESCRIBE", "FUSERYINDEX1", "FUSERSERIES",
            "FNAME", "FLEGENDOTHER", "FTABLECOLUMNS", "FMAPDATA");

    /**
     * Appends one guarded UPDATE per diagram directly into tmc and reuses one builder. The
     * returned builder holds only the last statement, or just "UPDATE T_GBS_DIAGRAM SET " when the
     * collection is empty, in which case nothing is written to tmc.
     */
    public StringBuilder updateDiagramSQL(DynamicObjectCollection diagramCollection, StringBuilder tmc){
        StringBuilder sqlBuilder = new StringBuilder("UPDATE T_GBS_DIAGRAM SET ");
        for(DynamicObject diagram : diagramCollection){
            // 每个图表单独生成一条update语句
            sqlBuilder.setLength(0);
            sqlBuilder.append("UPDATE T_GBS_DIAGRAM SET ");
            tmc.append("\r\n");
            tmc.append("IF EXISTS (SELECT 1 FROM T_GBS_DIAGRAM WHERE FID = ").append(diagram.get("id")).append(")");
            tmc.append("\r\n");
            for (int i = 0; i < diagramFields.size(); i++) {
                String field = diagramFields.get(i);
                // FDATASERVICEID is mapped to "dataservice" like the user columns, but it is not
                // in the unquoted set below, so its value is still written as a quoted literal.
                if (diagramFields.get(i).equals("FCREATORID") || diagramFields.get(i).equals("FMODIFIERID") || diagramFields.get(i).equals("FAUDITORID") || diagramFields.get(i).equals("FDATASERVICEID")) {
                    field = diagramFields.get(i).replaceAll("ID", "");
                }
                field = field.substring(1).toLowerCase(); // Remove "F" and make it lowercase
                // The diagram query returns the title under "titletag", so the derived name
                // "title" would read as missing.
                if (diagramFields.get(i).equals("FTITLE")) {
                    field = "titletag";
                }
                //时间戳字段
                if (field.equals("auditdate") || field.equals("createtime") || field.equals("modifytime")) {
                    Date currentDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattedTime = sdf.format(currentDate);
                    sqlBuilder.append(diagramFields.get(i)).append("={ts'").append(formattedTime).append("'},");
                } else {
                    if (EmptyUtil.isEmpty(diagram.get(field)) || diagram.get(field).equals("")) {
                        sqlBuilder.append(diagramFields.get(i)).append("=' ',");
                    } else {
                        if (field.equals("creator") || field.equals("modifier") || field.equals("auditor")) {
                            sqlBuilder.append(diagramFields.get(i)).append("=").append(diagram.get(field)).append(",");
                        } else {
                            sqlBuilder.append(diagramFields.get(i)).append("='").append(quoteLiteral(diagram.get(field))).append("',");
                        }
                    }
                }
            }
            sqlBuilder.setLength(sqlBuilder.length() - 1); // Remove the last comma
            // Each statement is keyed by that diagram's own FID, which also appears in the IF
            // EXISTS guard above it.
            sqlBuilder.append(" WHERE FID=").append(diagram.getString("id")).append(";");
            tmc.append(sqlBuilder);
            tmc.append("\r\n");
        }
        return sqlBuilder;
    }

    /**
     * Works like updateDiagramSQL for the language table. The guard checks only FID, while the
     * UPDATE also filters by the request's current language, so rows in other languages are left
     * unchanged.
     */
    public StringBuilder updateDiagramLanguageSQL(DynamicObjectCollection diagramCollection, StringBuilder tmc) {
        StringBuilder sqlBuilder = new StringBuilder("UPDATE T_GBS_DIAGRAM_L SET ");
        for (DynamicObject diagram : diagramCollection) {
            // 每个图表单独生成一条update语句
            sqlBuilder.setLength(0);
            sqlBuilder.append("UPDATE T_GBS_DIAGRAM_L SET ");
            tmc.append("\r\n");
            tmc.append("IF EXISTS (SELECT 1 FROM T_GBS_DIAGRAM_L WHERE FID = ").append(diagram.get("id")).append(")");
            tmc.append("\r\n");
            for (int i = 0; i < diagramLanguageFields.size(); i++) {
                String field = diagramLanguageFields.get(i).substring(1).toLowerCase(); // Remove "F" and make it lowercase
                if (diagramLanguageFields.get(i).equals("FTITLE")) {
                    field = "titletag";
                }
                // Empty language texts become a single space, the same as in the main-table
                // builders.
                if (EmptyUtil.isEmpty(diagram.get(field)) || diagram.get(field).equals("")) {
                    sqlBuilder.append(diagramLanguageFields.get(i)).append("=' ',");
                } else {
                    sqlBuilder.append(diagramLanguageFields.get(i)).append("='").append(quoteLiteral(diagram.get(field))).append("',");
                }
            }
            sqlBuilder.setLength(sqlBuilder.length() - 1); // Remove the last comma
            sqlBuilder.append(" WHERE FID=").append(diagram.getString("id")).append(" AND FLOCALEID='").append(RequestContext.get().getLang()).append("';");
            tmc.append(sqlBuilder);
            tmc.append("\r\n");
        }
        return sqlBuilder;
    }




}
