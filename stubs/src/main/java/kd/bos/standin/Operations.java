// Stand-in for the host platform: the operation runner (operation plug-ins, validators, the write).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;

public final class Operations {
    private Operations() {
    }

    /**
     * Runs operation opKey of the entity on the objects: plug-ins' onPreparePropertys, onAddValidators, the validators
     * (errors block their objects), beforeExecuteOperationTransaction (may cancel), beginOperationTransaction, the write
     * (save/submit/audit/unaudit/unsubmit store the objects, delete removes them), endOperationTransaction.
     * An operation key the entity does not define succeeds with nothing written; a failure gives success false and messages.
     */
    public static OperationResult execute(String opKey, String entity, DynamicObject[] objs, OperateOption opt) {
        OperationResult r = new OperationResult();
        EntityDef d = Meta.entity(entity);
        if (d == null) {
            return fail(r, null, "Entity " + entity + " does not exist.");
        }
        OpDef op = d.operations.get(opKey);
        if (op == null || objs == null || objs.length == 0) {
            return r;
        }
        try {
            List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
            for (String cls : op.plugins) {
                plugins.add((AbstractOperationServicePlugIn) Class.forName(cls).getDeclaredConstructor().newInstance());
            }
            PreparePropertysEventArgs pe = new PreparePropertysEventArgs();
            AddValidatorsEventArgs ve = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn p : plugins) {
                p.onPreparePropertys(pe);
            }
            for (AbstractOperationServicePlugIn p : plugins) {
                p.onAddValidators(ve);
            }
            ExtendedDataEntity[] ext = new ExtendedDataEntity[objs.length];
            for (int i = 0; i < objs.length; i++) {
                ext[i] = new ExtendedDataEntity(objs[i], i);
            }
            TreeSet<Integer> blocked = new TreeSet<>();
            for (AbstractValidator v : ve.getValidators()) {
                v.setEntityKey(entity);
                v.setOperateKey(opKey);
                v.setDataEntities(ext);
                v.validate();
                for (Map.Entry<ExtendedDataEntity, List<String>> e : v.getErrors().entrySet()) {
                    blocked.add(e.getKey().getDataEntityIndex());
                    for (String m : e.getValue()) {
                        fail(r, e.getKey().getBillPkId(), m);
                    }
                }
            }
            List<DynamicObject> ok = new ArrayList<>();
            for (int i = 0; i < objs.length; i++) {
                if (!blocked.contains(i)) {
                    ok.add(objs[i]);
                }
            }
            if (ok.isEmpty()) {
                return r;
            }
            DynamicObject[] arr = ok.toArray(new DynamicObject[0]);
            BeforeOperationArgs be = new BeforeOperationArgs(arr);
            for (AbstractOperationServicePlugIn p : plugins) {
                p.beforeExecuteOperationTransaction(be);
            }
            if (be.isCancel()) {
                return fail(r, null, "Operation " + opKey + " was cancelled.");
            }
            BeginOperationTransactionArgs bt = new BeginOperationTransactionArgs(arr);
            for (AbstractOperationServicePlugIn p : plugins) {
                p.beginOperationTransaction(bt);
            }
            write(op.type, entity, arr);
            EndOperationTransactionArgs et = new EndOperationTransactionArgs(arr);
            for (AbstractOperationServicePlugIn p : plugins) {
                p.endOperationTransaction(et);
            }
            // No afterExecuteOperationTransaction event is raised here, and the begin, write and
            // end steps run in no database transaction. An exception thrown in
            // endOperationTransaction therefore still reports failure, but the store has already
            // been written. The platform instead raises that event after its transaction commits,
            // and rolls the write back on failure.
            for (DynamicObject o : arr) {
                r.getSuccessPkIds().add(o.getPkValue());
            }
        } catch (Exception e) {
            fail(r, null, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return r;
    }

    private static void write(String type, String entity, DynamicObject[] objs) {
        String status = "submit".equals(type) ? "B" : "audit".equals(type) ? "C" : "unaudit".equals(type) || "unsubmit".equals(type) ? "A" : null;
        for (DynamicObject o : objs) {
            if ("delete".equals(type)) {
                Store.remove(entity, o.getPkValue());
                continue;
            }
            if (!"save".equals(type) && status == null) {
                continue;
            }
            if (status != null && o.containsProperty("billstatus")) {
                o.set("billstatus", status);
            }
            Store.put(o);
        }
    }

    private static OperationResult fail(OperationResult r, Object pk, String message) {
        r.setSuccess(false);
        r.setMessage(r.getMessage() == null ? message : r.getMessage() + "\n" + message);
        r.getAllErrorOrValidateInfo().add(new OperateErrorInfo(pk, message));
        return r;
    }
}
