/*
 * Backfills the data service reference on diagram records during an upgrade. Before the upgrade
 * SQL runs, it maps each gbs_dataservice plugin value to its id. It then loads the gbs_diagram
 * rows whose dataservice is still 0 and that have a plugin name, sets each row's dataservice from
 * that map by plugin name, and saves them in one batch. Any exception is caught and reported in
 * the returned UpgradeResult instead of being thrown.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DataServiceUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(DataServiceUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        try {
            Map<String,Long> dataServiceMap = new HashMap<>(200);
            // The filter 1 = 1 matches every row, so the whole data service table is read;
            // try-with-resources closes the DataSet.
            try (DataSet dataServiceDs = QueryServiceHelper.queryDataSet("DataServiceUpgradeService","gbs_dataservice"
                    ,"id,plugin",new QFilter("1","=",1).toArray(),null)) {
                for (Row dataService : dataServiceDs) {
                    // If two data services share a plugin value, the later row's id overwrites the
                    // earlier one.
                    dataServiceMap.put(dataService.getString("plugin"),dataService.getLong("id"));
                }
            }
            // With no data services there is nothing to map from, so diagrams are left untouched.
            if(dataServiceMap.size() > 0){
                List<DynamicObject> updateDiagrams = new ArrayList<>(10);
                QFilter upgradeFilter = new QFilter("dataservice","=",0);
                upgradeFilter.and("pluginname","!="," ");
                DynamicObject[] diagrams = BusinessDataServiceHelper.load("gbs_diagram"
                        ,"id,pluginname,dataservice",upgradeFilter.toArray());
                for(DynamicObject diagram : diagrams){
                    String pluginName = diagram.getString("pluginname");
                    // Diagrams are matched to data services by comparing the diagram's pluginname
                    // with the data service's plugin.
                    diagram.set("dataservice",dataServiceMap.get(pluginName));
                    updateDiagrams.add(diagram);
                }
                SaveServiceHelper.update(updateDiagrams.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            // The exception message becomes the error info and success is set to false; the method
            // still returns normally.
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            logger.info(e.getMessage());
            logger.info(result.getErrorInfo());
        }
        return result;
    }
}
