// Stand-in for the business event centre's service: retry of an event subscription's task.
package kd.bos.standin.apps;

/** Registered as bos/evt/EventCenterService. */
public class EventCenterService {
    public Object retry(String taskNumber, String billId) {
        return TaskRuns.rerun("evt_eventrun", taskNumber, null, billId);
    }
}
