/*
 * Carries one entry of the failure list that getKdtxExceptionInfo returns. Entries are sorted by
 * excuteTime, newest first, and cut to the requested limit.
 */
package kd.bd.gbs.core.backgroundtask.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A bill with at least one failed background task: its latest failure time and its tasks.
 */
public class BgTaskExceptionInfo {
    private String billId;
    private String billType;
    /**
     * The start-time text of the bill's most recent failed task. This text is the sort key of the
     * failure list.
     */
    private String excuteTime;
    /**
     * Holds every reported task of the bill, not only the failed ones. It starts empty rather than
     * null.
     */
    private List<BgTaskDetailInfo> taskDetailInfos = new ArrayList<>();
    private boolean ignore;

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

    public String getExcuteTime() {
        return excuteTime;
    }

    public void setExcuteTime(String excuteTime) {
        this.excuteTime = excuteTime;
    }

    public List<BgTaskDetailInfo> getTaskDetailInfos() {
        return taskDetailInfos;
    }

    public void setTaskDetailInfos(List<BgTaskDetailInfo> taskDetailInfos) {
        this.taskDetailInfos = taskDetailInfos;
    }

    public boolean getIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }
}
