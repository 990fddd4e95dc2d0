/*
 * One entry of a task's run history, copied from the run's start time, status and log as each run
 * is recorded.
 */
package kd.bd.gbs.core.backgroundtask.entity;

/**
 * One run of a background task.
 */
public class TaskDetail {
    /**
     * Timestamp.toString text, or null when the run has no start.
     */
    private String taskExcuteTime;
    private String taskStatus;
    /**
     * The run's log text.
     */
    private String taskExcuteResult;
    private String taskDisplayReslut;

    public String getTaskExcuteTime() {
        return taskExcuteTime;
    }

    public void setTaskExcuteTime(String taskExcuteTime) {
        this.taskExcuteTime = taskExcuteTime;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskExcuteResult() {
        return taskExcuteResult;
    }

    public void setTaskExcuteResult(String taskExcuteResult) {
        this.taskExcuteResult = taskExcuteResult;
    }

    public String getTaskDisplayReslut() {
        return taskDisplayReslut;
    }

    public void setTaskDisplayReslut(String taskDisplayReslut) {
        this.taskDisplayReslut = taskDisplayReslut;
    }
}
