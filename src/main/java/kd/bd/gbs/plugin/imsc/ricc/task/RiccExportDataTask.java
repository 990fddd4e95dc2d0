/*
 * Builds the list of primary keys for a data export, taken either from a serialized filter over
 * the whole entity or from the rows selected in the list. The list is then optionally re-queried
 * so it comes back in the requested sort order. Finally it is checked against the pack data limit
 * from system parameters, and the export is rejected if the limit is exceeded.
 */
package kd.bd.gbs.plugin.imsc.ricc.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bd.gbs.core.imsc.ricc.util.SysParamHelper;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.list.BillList;
import kd.bos.mvc.export.ExportDataTask;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据传入 -- 导出任务
 */
public class RiccExportDataTask extends ExportDataTask {

    @Override
    protected List<Object> getAllPkIds(){
        super.getAllPkIds();

        // The isExportAll parameter must be present, since unboxing a missing value throws
        // NullPointerException.
        boolean isExportAll = (Boolean) this.getParams().get("isExportAll");

        List<Object> listPkIds;

        if (isExportAll) {
            // 1.1 根据传入的过滤条件进行查询
            QFilter qFilter = null;
            String filters = (String) this.getParams().get("filters");
            if (filters != null) {
                qFilter = QFilter.fromSerializedString(filters);
            }
            // With no filters parameter an empty filter array is passed, so every record of the
            // entity is queried; the limit of -1 means no row cap.
            listPkIds = QueryServiceHelper.queryPrimaryKeys("ricc_exportall", getEntityNumber(),
                    qFilter == null ? new QFilter[0] : qFilter.toArray(), null, -1);
            // 数据去重
            listPkIds = listPkIds.stream().distinct().collect(Collectors.toList());
        } else {
            // 1.2 获取选中的列表单据ID
            BillList billList = this.getBillList();
            Object[] selectIds = billList.getSelectedRows().getPrimaryKeyValues();
            // The selected IDs are copied into an ArrayList so later steps get a modifiable list.
            listPkIds = new ArrayList<>(Arrays.asList(selectIds));
        }

        // 2.对数据进行排序
        String sortField = (String) this.getParams().getOrDefault("sortfield", "");
        String sortWay = (String) this.getParams().getOrDefault("sortway", "");
        String entityNumber = (String) this.getParams().get("entitynumber");
        // Sorting runs only when both sortfield and sortway are set, e.g. "billno" and "desc" give
        // the order clause "billno desc"; the re-query uses the entitynumber parameter and keeps
        // only IDs still found.
        if (!StringUtils.isEmpty(sortField) && !StringUtils.isEmpty(sortWay)) {
            QFilter listPkIdsFilter = new QFilter("id", "in", listPkIds);
            listPkIds = QueryServiceHelper.queryPrimaryKeys(entityNumber, listPkIdsFilter.toArray(),
                    sortField + " " + sortWay, -1);
        }

        // 3.检查是否超过传输包的上限
        // 从参数设置中获取包数据上限
        int packDataLimit = SysParamHelper.getPackDataLimit();
        // The check is strictly greater: with a limit of 500, exactly 500 IDs pass and 501 fail.
        boolean isOverPackLimit = listPkIds.size() > packDataLimit;
        if (isOverPackLimit) {
            String msgTpl = ResManager.loadKDString("添加到传输包失败，为保障系统稳定性，单次添加传输数据数量不得超过%d条，"
                            + "请分批添加或联系管理员在（参数设置）中调整限制。",
                    "RiccExportDataTask_0", "bd-gbs-plugin");
            throw new KDBizException(String.format(msgTpl, packDataLimit));
        }
        return listPkIds;
    }


}
