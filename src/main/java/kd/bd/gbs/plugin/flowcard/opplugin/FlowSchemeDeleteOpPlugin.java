/*
 * Blocks deletion of flow schemes that are preset or that a custom home-page card still lists in
 * its config, then deletes the schemes' node rows and the schemes themselves. onPreparePropertys
 * loads the preset flag that the validator reads. The validator first maps each flow id referenced
 * in card configs to the names of the apps owning those cards, then checks every selected bill
 * against that map. endOperationTransaction runs the deletes, node rows before scheme rows, keyed
 * by the primary keys of the operation's bills.
 */
package kd.bd.gbs.plugin.flowcard.opplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 流程图删除校验
 *
 */
public class FlowSchemeDeleteOpPlugin extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The validator reads ispreset from each data entity, so the field is requested here so
        // that it is loaded with the bill.
        e.getFieldKeys().add("ispreset");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new AbstractValidator() {

            @Override
            public void validate() {

                ExtendedDataEntity[] billInfos = this.getDataEntities();

                // 查询所有流程图卡片
                QFilter cardQ = new QFilter("cardtype", QCP.equals, "bos_card_custom");
                // With several bills the query matches every card whose config text contains
                // gbs_flowcard. With one bill it matches only configs containing that bill's id.
                // The LIKE only narrows the rows; exact matching happens later against the parsed
                // flowids list.
                if(billInfos.length > 1){
                    cardQ.and("config", QCP.like, "%gbs_flowcard%");
                } else {
                    String flowId = billInfos[0].getBillPkId().toString();
                    cardQ.and("config", QCP.like, "%" + flowId + "%");
                }
                // Keys are flow ids as text, matched later against pk.toString(). Values are sets,
                // so an app with several cards listing the same flow is named once.
                Map<String, Set<String>> flowAppNameMap = new HashMap<>(16);
                DataSet cardDs = null;
                try{
                    cardDs = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                                "bos_mainpagecardconfig",
                                "config,mainpagelayout.bizapp.name as appname",
                                cardQ.toArray(),
                                null);
                    // 有可能选中的数据已被其他流程图卡片引用
                    for (Row cardInfo : cardDs) {
                        JSONObject configJson = SerializationUtils.fromJsonString(cardInfo.getString("config"), JSONObject.class);
                        // flowids holds comma-separated ids; for example, "11,12" files the row's
                        // app under both "11" and "12".
                        String flowIdStr = configJson.getString("flowids");
                        String appName = cardInfo.getString("appname");
                        if(!StringUtils.isEmpty(flowIdStr)){
                            for (String flowId : flowIdStr.split(",")) {
                                Set<String> appNameSet = flowAppNameMap.get(flowId);
                                appNameSet = (appNameSet == null) ? new HashSet<>(16) : appNameSet;
                                appNameSet.add(appName);
                                flowAppNameMap.put(flowId, appNameSet);
                            }
                        }
                    }
                } finally {
                    // Closed in finally so the dataset is released even if a config fails to
                    // parse.
                    if(cardDs != null){
                        cardDs.close();
                    }
                }

                for (ExtendedDataEntity billInfo : this.getDataEntities()) {
                    DynamicObject bill = billInfo.getDataEntity();
                    // 系统预设数据不能删除
                    if(bill.getBoolean("ispreset")){
                        this.addErrorMessage(billInfo,
                                ResManager.loadKDString("系统预设数据不能删除。", "FlowSchemeDeleteOpPlugin_0", "bd-gbs-plugin"));
                    }
                    String flowId = bill.getPkValue().toString();
                    if(flowAppNameMap.containsKey(flowId)){
                        Set<String> appNameSet = flowAppNameMap.get(flowId);
                        StringBuilder appNameBuilber = new StringBuilder();
                        for (String appName : appNameSet) {
                            // Blank app names are skipped, so the message can list fewer names
                            // than the set holds; for example, {"A", "", "B"} renders as “A”，“B”.
                            if(StringUtils.isEmpty(appName)){
                                continue;
                            }
                            if(appNameBuilber.length() > 0){
                                appNameBuilber.append("，");
                            }
                            appNameBuilber.append("“");
                            appNameBuilber.append(appName);
                            appNameBuilber.append("”");
                        }
                        this.addErrorMessage(billInfo,
                                String.format(ResManager.loadKDString("该数据已被%1$s流程图卡片引用，无法删除。", "FlowSchemeDeleteOpPlugin_1", "bd-gbs-plugin"),
                                        appNameBuilber.toString()));
                    }
                }
            }
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        // Primary keys are collected once so that both deletes below use the same id set.
        Set<Object> ids = new HashSet<>(bills.length);

        for(int i = 0; i< bills.length;i++){
            DynamicObject info = bills[i];
            ids.add(info.getPkValue());
        }

        //删除明细数据
        QFilter filter = new QFilter("flowscheme",QCP.in,ids);
        // Node rows whose flowscheme points at one of these schemes are removed before the scheme
        // rows themselves.
        DeleteServiceHelper.delete("gbs_flownode", new QFilter[]{filter});

        //删除主表-方案数据
        DeleteServiceHelper.delete("gbs_flowscheme", new QFilter("id", QCP.in, ids).toArray());

    }
}
