package kd.bd.gbs.core.backgroundtask.enums;

/**
 * Status of a background task run; getName() is the status text the task queries return.
 */
public enum StatusEnum {
    SUCCESS, FAILED, RUNNING;

    public String getName() {
        return name();
    }
}
