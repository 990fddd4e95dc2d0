/*
 * Adds a toolbar button to a list that, for one selected row, reads that row's flow variables
 * through the "isc" IscFlowService getState call and opens the "isc_data_copy_execution" list
 * filtered to the numbers and ids found there. afterCreateNewData puts the button on the toolbar
 * and registerListener routes its clicks to itemClick. itemClick checks the selection, then calls
 * getFlowVarById to collect the variables and getParentPageId to attach the new tab to a parent
 * page.
 */
package kd.bd.gbs.plugin.imsc.ricc.form.listext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bd.gbs.core.imsc.ricc.util.FormOpenUtil;
import kd.bd.gbs.core.imsc.ricc.util.SelectedIdsAdapter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @Description 工作流状态查看
 */
public class CheckFlowLogPlugin extends AbstractListPlugin{

    /**
     * Serves both as the variable name looked up in the flow output and as the key under which
     * getFlowVarById returns the numbers, which stay strings.
     */
    public static final String RICC_NUMBER_LIST = "ricc_number_list";
    /**
     * Has the same two roles for ids, except that getFlowVarById converts these entries to Long
     * before returning them.
     */
    public static final String RICC_ID_LIST = "ricc_id_list";
    private static final String CHECK_LOG = "check_log";
    private static final String TOOLBARAP = "toolbarap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the button added in afterCreateNewData would not
        // reach itemClick.
        this.addItemClickListeners(CHECK_LOG);
    }

    // 添加按钮
    @Override
    public void afterCreateNewData(EventObject e) {
        // The toolbar may be absent from the form, and then no button is added.
        Container toolbar = (Container)this.getView().getControl(TOOLBARAP);
        if (!Objects.isNull(toolbar)) {
            List<Map<String, Object>> items= new ArrayList();
            BarItemAp checkLogItem = new BarItemAp();
            checkLogItem.setId(CHECK_LOG);
            checkLogItem.setKey(CHECK_LOG);
            checkLogItem.setName(new LocaleString(ResManager.loadKDString("查看执行数据日志", "CheckFlowLogPlugin_0", "bd-gbs-plugin", new Object[0])));
            Map<String, Object> checkLogControl = checkLogItem.createControl();
            items.add(checkLogControl);
            toolbar.addControls(items);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (CHECK_LOG.equalsIgnoreCase(evt.getItemKey())) {
            // The form id comes from the riccFormId custom parameter set by whoever opened this
            // list, and it is used to read the selection.
            String formId = (String)this.getView().getFormShowParameter().getCustomParam("riccFormId");
            ListSelectedRowCollection listSelectedRows = SelectedIdsAdapter.getSelectedRows(formId, this.getView());
            if (listSelectedRows == null || listSelectedRows.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择要查看的行。", "CheckFlowLogPlugin_1", "bd-gbs-plugin", new Object[0]));
                return;
            }
            // Exactly one row is required because its primary key selects the single flow instance
            // whose variables are read.
            if (listSelectedRows.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请勿选择多行。", "CheckFlowLogPlugin_2", "bd-gbs-plugin", new Object[0]));
                return;
            }
            Map<String, List<Object>> resultMap = getFlowVarById(listSelectedRows.get(0).getPrimaryKeyValue());

            List<QFilter> qFilterList = new ArrayList<>(1);
            QFilter filter = null;

            // Numbers and ids are joined with OR, so a record matching either list appears. For
            // numbers [A] and ids [7] the filter becomes number in [A] or id in [7].
            if (!CollectionUtils.isEmpty(resultMap.get(RICC_NUMBER_LIST))) {
                filter = new QFilter("number", "in", resultMap.get(RICC_NUMBER_LIST));
            }
            if (!CollectionUtils.isEmpty(resultMap.get(RICC_ID_LIST))) {
                if (filter == null) {
                    filter = new QFilter("id", "in", resultMap.get(RICC_ID_LIST));
                } else {
                    filter = filter.or("id", "in", resultMap.get(RICC_ID_LIST));
                }
            }
            // 如果两个变量都没值，就随便给一个值
            if (CollectionUtils.isEmpty(resultMap.get(RICC_NUMBER_LIST)) && CollectionUtils.isEmpty(resultMap.get(RICC_ID_LIST))) {
                // Without this branch, filter would stay null and a null entry would be added to
                // qFilterList. With it, the list opens restricted to id 1.
                filter = new QFilter("id", "=", 1L);
            }

            qFilterList.add(filter);
            ListShowParameter listShowParameter = FormOpenUtil.listShowParameter("isc_data_copy_execution", "bos_list", ShowType.MainNewTabPage, null, qFilterList, "", "");
            listShowParameter.setParentPageId(getParentPageId(this.getView()));
            this.getView().showForm(listShowParameter);

        }
    }

    /**
    * 获取该条实例的变量
     * return map.size()==0 时表示没获取到变量
    */
    private Map<String, List<Object>> getFlowVarById(Object primaryKeyValue) {
        // getState is called with the row's primary key, and its "output" map is read as the flow
        // variables. The loop below ignores any other variable names in that map.
        Map<String, Object> result = (Map)DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "getState", new Object[]{primaryKeyValue});
        Map<String, Object> variables = (Map)result.get("output");
        Iterator<Map.Entry<String, Object>> iterator = variables.entrySet().iterator();
        Map.Entry<String, Object> entry;
        Map<String, List<Object>> resultMap = new HashMap<>(2);
        while(iterator.hasNext()) {
            entry = iterator.next();
            if (RICC_NUMBER_LIST.equals(entry.getKey())) {
                List<String> resultList = (List)entry.getValue();
                List<Object> numberList = new ArrayList<>(5);
                // The numbers are copied into a new List<Object> so that both map entries share
                // one element type.
                numberList.addAll(resultList);
                resultMap.put(RICC_NUMBER_LIST, numberList);
            }
            if (RICC_ID_LIST.equals(entry.getKey())) {
                List<String> resultList = (List)entry.getValue();
                List<Object> idList = new ArrayList<>(resultList.size());
                for (String s : resultList) {
                    // Each id arrives as a string, and a non-numeric entry throws
                    // NumberFormatException, which ends the click.
                    idList.add(Long.valueOf((s)));
                }
                resultMap.put(RICC_ID_LIST, idList);
            }
        }
        return resultMap;
    }

    private String getParentPageId(IFormView view) {
        // Starts from the root page id, which the parent page id replaces whenever that one is
        // non-empty.
        String parentPageId = view.getFormShowParameter().getRootPageId();

        String pageId = view.getFormShowParameter().getParentPageId();
        if (!StringUtils.isEmpty(pageId)) {
            parentPageId = pageId;
        }

        return parentPageId;
    }
}
