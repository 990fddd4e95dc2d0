/*
 * Holds the result that KdtxServiceHelper builds for one task of one bill. Runs are applied oldest
 * first, and each run overwrites the scalar fields, so those fields end up describing the latest
 * run. Each run also appends one TaskDetail to the list, so the list keeps the whole history in
 * start-time order. getKdtxExceptionInfo later reads the status and start time to find failed
 * tasks.
 */
package kd.bd.gbs.core.backgroundtask.entity;

import java.util.List;

/**
 * The state of one background task of a bill: its latest run and, when loaded, all its runs.
 */
public class BgTaskDetailInfo {
    private String taskNumber;
    private String taskName;
    private String taskDisplayName;
    /**
     * The run's status text. A task counts as failed when this equals StatusEnum.FAILED.getName().
     */
    private String taskExecuteResult;
    /**
     * Timestamp.toString text of the run's start, or null. The failure scan compares these strings
     * as text to pick the latest failure, so any other format would change that order.
     */
    private String taskStartTime;
    private String taskEndTime;
    private String taskExecuteDisplayResult;
    /**
     * Set to the run's log, the same text that taskExecuteDisplayResult receives.
     */
    private String taskExecuteResultDesc;
    /**
     * "kdtx" when the run came from kdtx_taskrun and "evt" when it came from evt_eventrun. Retry
     * needs this to pick the matching service.
     */
    private String srcInfo;
    private String billId;
    private String billType;
    private String taskExecuteCount;
    /**
     * Stays null until the first run is recorded; tasksByBill creates it then and appends in
     * start-time order.
     */
    private List<TaskDetail> taskDetailList;

    public String getTaskNumber() {
        return taskNumber;
    }

    public void setTaskNumber(String taskNumber) {
        this.taskNumber = taskNumber;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskDisplayName() {
        return taskDisplayName;
    }

    public void setTaskDisplayName(String taskDisplayName) {
        this.taskDisplayName = taskDisplayName;
    }

    public String getTaskExecuteResult() {
        return taskExecuteResult;
    }

    public void setTaskExecuteResult(String taskExecuteResult) {
        this.taskExecuteResult = taskExecuteResult;
    }

    public String getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(String taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    public String getTaskEndTime() {
        return taskEndTime;
    }

    public void setTaskEndTime(String taskEndTime) {
        this.taskEndTime = taskEndTime;
    }

    public String getTaskExecuteDisplayResult() {
        return taskExecuteDisplayResult;
    }

    public void setTaskExecuteDisplayResult(String taskExecuteDisplayResult) {
        this.taskExecuteDisplayResult = taskExecuteDisplayResult;
    }

    public String getTaskExecuteResultDesc() {
        return taskExecuteResultDesc;
    }

    public void setTaskExecuteResultDesc(String taskExecuteResultDesc) {
        this.taskExecuteResultDesc = taskExecuteResultDesc;
    }

    public String getSrcInfo() {
        return srcInfo;
    }

    public void setSrcInfo(String srcInfo) {
        this.srcInfo = srcInfo;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getTaskExecuteCount() {
        return taskExecuteCount;
    }

    public void setTaskExecuteCount(String taskExecuteCount) {
        this.taskExecuteCount = taskExecuteCount;
    }

    public List<TaskDetail> getTaskDetailList() {
        return taskDetailList;
    }

    public void setTaskDetailList(List<TaskDetail> taskDetailList) {
        this.taskDetailList = taskDetailList;
    }
}
