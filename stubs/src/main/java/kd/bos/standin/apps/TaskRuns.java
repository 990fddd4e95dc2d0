// Stand-in for the kdtx async-service platform and the business event centre: their task-run records.
package kd.bos.standin.apps;

import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

/** Re-runs a task for a bill: records a new run that has just started. */
final class TaskRuns {
    private TaskRuns() {
    }

    /** billType null matches any bill type. */
    static Object rerun(String runEntity, String taskNumber, String billType, String billId) {
        DynamicObject last = Store.all(runEntity).stream()
                .filter(r -> taskNumber.equals(r.getString("tasknumber")) && billId.equals(r.getString("billid"))
                        && (billType == null || billType.equals(r.getString("billtype"))))
                .max(Comparator.comparing(r -> r.getDate("starttime")))
                .orElseThrow(() -> new IllegalArgumentException("No run of task " + taskNumber + " for bill " + billId));
        DynamicObject run = new DynamicObject(last.getDataEntityType());
        run.set("tasknumber", taskNumber);
        run.set("billtype", last.getString("billtype"));
        run.set("billid", billId);
        run.set("status", "RUNNING");
        run.set("starttime", new Date());
        Store.put(run);
        return null;
    }
}
