/*
 * Gives each saved business rule a default validation index, then makes sure every entity and
 * applied operation the rules name is registered in the operation business-rule set for the
 * XHBizRuleValidateExt rule. The registration runs in beginOperationTransaction. It groups
 * operations by entity and loads the existing sets twice, first by entity and then by entity and
 * operation. It appends an entry for each operation not yet listed and saves the changed sets in a
 * separate transaction whose failures are only logged.
 */
package kd.bd.gbs.plugin.bizrule.op;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 保存业务规则时，为规则适用的实体和操作注册操作业务规则集（bos_opbizruleset）中缺少的操作。
 */
public class BizRuleSaveOp extends BizCommonOp {

    private static final String BOS_OPBIZRULESET = "bos_opbizruleset";

    private static final String SELECT_FIELD = "opbizrule,objecttype,enabled" +
            ",entryentity, entryentity.operationkey, entryentity.seq";

    private static final Log LOGGER = LogFactory.getLog(BizRuleSaveOp.class);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // A null or empty batch has no index to default.
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }

        // A rule without an index gets the fixed value 9999 rather than staying null.
        Arrays.stream(dataEntities)
                .filter(entity -> entity.get("validateindex") == null)
                .forEach(entity -> entity.set("validateindex", 9999));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        LOGGER.info("save.bos_opbizruleset.start");
        // requiresNew opens a transaction of its own, so the set save is committed or rolled back
        // apart from the rule save. The handle closes when the try block ends, including on the
        // early return.
        try (TXHandle tx = TX.requiresNew()) {
            DynamicObject[] dataEntities = e.getDataEntities();
            List<DynamicObject> opBizRuleSetList = new ArrayList<>(dataEntities.length);
            Map<String, List<String>> entityOperationMap = new HashMap<>(dataEntities.length * 2);
            for (DynamicObject dataEntity : dataEntities) {
                // Every rule must reference an entity, because the entity is read without a null
                // check.
                String entityId = dataEntity.getDynamicObject("entity").getString("id");
                String applyoperation = dataEntity.getString("applyoperation");
                // This groups distinct operations per entity id. For example, rules (E, save), (E,
                // save) and (E, submit) give {E=[save, submit]}. put runs only when an operation
                // is added, which also stores a newly created list.
                List<String> operationList = entityOperationMap.getOrDefault(entityId, new ArrayList<>());
                if (!operationList.contains(applyoperation)) {
                    operationList.add(applyoperation);
                    entityOperationMap.put(entityId, operationList);
                }
            }

            LOGGER.info("save.bos_opbizruleset.entityOperationMap={}", entityOperationMap);
            // The first load finds every set for this rule whose object type is one of the entity
            // ids, so an entity's existing set is reused instead of a second one being created.
            QFilter filter = new QFilter("opbizrule", "=", "XHBizRuleValidateExt");
            filter.and(new QFilter("objecttype", "in", entityOperationMap.keySet()));
            DynamicObject[] opSetDyArray = BusinessDataServiceHelper
                    .load(BOS_OPBIZRULESET, SELECT_FIELD, filter.toArray());
            // If an entity has more than one such set, the merge keeps the one loaded last.
            Map<String, DynamicObject> entityMap = Arrays.stream(opSetDyArray)
                    .collect(Collectors.toMap(dy -> dy.getString("objecttype.id"), Function.identity(), (oldV, newV) -> newV));
            // These are the distinct operation keys across all entities, used by the second load's
            // filter.
            List<String> operationList = entityOperationMap.values().stream()
                    .flatMap(Collection::stream).distinct().collect(Collectors.toList());
            filter.and(new QFilter("entryentity.operationkey", "in", operationList));
            DynamicObject[] operateDyArray = BusinessDataServiceHelper
                    .load(BOS_OPBIZRULESET, SELECT_FIELD, filter.toArray());
            // Collects, per entity id, the operation keys found in the loaded sets' entries. An
            // entity with several sets gets their keys concatenated.
            Map<String, List<String>> existEntityOperationMap = new HashMap<>(16);
            for (DynamicObject operateDy : operateDyArray) {
                String entityId = operateDy.getString("objecttype.id");
                List<String> existOpList = operateDy.getDynamicObjectCollection("entryentity").stream()
                        .map(entry -> entry.getString("operationkey")).collect(Collectors.toList());
                List<String> entityExistOpList = existEntityOperationMap.getOrDefault(entityId, new ArrayList<>());
                entityExistOpList.addAll(existOpList);
                existEntityOperationMap.put(entityId, entityExistOpList);
            }

            entityOperationMap.forEach((entityId, opList) -> {
                DynamicObject opBizRuleDy = entityMap.get(entityId);
                for (String op : opList) {
                    // An operation is skipped only when it appears in this entity's list. For
                    // example, existing [save] with wanted [save, submit] adds only submit.
                    List<String> existOpList = existEntityOperationMap.get(entityId);
                    if (existOpList != null && !existOpList.isEmpty() && existOpList.contains(op)) {
                        continue;
                    }

                    // A set is created only when the entity has none loaded. Later missing
                    // operations of the same entity are added to that same object, which is saved once.
                    if (opBizRuleDy == null) {
                        opBizRuleDy = BusinessDataServiceHelper.newDynamicObject(BOS_OPBIZRULESET);
                    }
                    // The header fields are set on every pass, which gives a new set its rule
                    // name, entity and enabled flag.
                    opBizRuleDy.set("opbizrule", "XHBizRuleValidateExt");
                    opBizRuleDy.set("objecttype", entityId);
                    opBizRuleDy.set("enabled", "1");
                    DynamicObjectCollection entryentity = opBizRuleDy.getDynamicObjectCollection("entryentity");
                    DynamicObject entryDy = entryentity.addNew();
                    entryDy.set("operationkey", op);
                    // seq is the entry count after addNew, so a set that already has two entries
                    // gives the new one seq 3.
                    entryDy.set("seq", entryentity.size());
                    // The same set can gain several entries in this loop, so it is listed only
                    // once.
                    if (!opBizRuleSetList.contains(opBizRuleDy)) {
                        opBizRuleSetList.add(opBizRuleDy);
                    }
                }
            });

            // When every operation is already registered, no save is run.
            if (opBizRuleSetList.isEmpty()) {
                return;
            }

            // The standard save operation on bos_opbizruleset stores the new and changed sets
            // together. Its result is logged, not checked.
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", BOS_OPBIZRULESET,
                    opBizRuleSetList.toArray(new DynamicObject[0]), OperateOption.create());
            LOGGER.info("save.bos_opbizruleset.result={}", SerializationUtils.toJsonString(operationResult));
        } catch (Exception exception) {
            // Any exception is logged and swallowed, so a failure here does not fail the business
            // rule save.
            LOGGER.error("save.bos_opbizruleset.error", exception);
        }
    }

}
