// Stand-in for the kdtx async-service platform's service: retry of an async task.
package kd.bos.standin.apps;

/** Registered as bos/kdtx/KdtxService. */
public class KdtxService {
    /** businessId is the bill type and bill id joined by '#'. */
    public Object retry(String taskNumber, String businessId) {
        String[] key = businessId.split("#", 2);
        return TaskRuns.rerun("kdtx_taskrun", taskNumber, key[0], key[1]);
    }
}
