/*
 * Built from the number, name and description of a kdtx_service or evt_event row whose
 * entitynumber matches. It cannot be changed once made.
 */
package kd.bd.gbs.core.backgroundtask.entity;

/**
 * An async service or business event registered for an entity.
 */
public class TaskEntity {
    private String taskNumber;
    private String taskName;
    private String taskDesc;

    public TaskEntity(String taskNumber, String taskName, String taskDesc) {
        this.taskNumber = taskNumber;
        this.taskName = taskName;
        this.taskDesc = taskDesc;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskDesc() {
        return taskDesc;
    }
}
