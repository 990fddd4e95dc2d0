package kd.bd.gbs.core.backgroundtask.business;

import java.util.List;

import kd.bd.gbs.core.backgroundtask.entity.TaskEntity;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * The business event centre as the background tasks see it: the events of an entity and retry.
 */
public class BizEventCenterHelper {

    /**
     * The business events subscribed for the entity.
     */
    public static List<TaskEntity> getTaskEntityList(String entityNumber) {
        return KdtxServiceHelper.taskEntities("evt_event", entityNumber);
    }

    /**
     * Runs the event's task for the bill again.
     */
    public static void retry(String taskNumber, String billId) {
        DispatchServiceHelper.invokeBizService("bos", "evt", "EventCenterService", "retry", taskNumber, billId);
    }
}
