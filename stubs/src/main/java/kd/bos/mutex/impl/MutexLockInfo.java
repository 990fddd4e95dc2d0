// Stand-in for the host platform: what a lock request names.
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String id;
    private final String groupId;
    private final String entityKey;
    private final String operationKey;

    /**
     * Drops number, isStrict and netCtrlId, which the platform class keeps.
     */
    public MutexLockInfo(String id, String number, String groupId, String entityKey, String operationKey, boolean isStrict, String netCtrlId) {
        this.id = id;
        this.groupId = groupId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
    }

    public String getId() { return id; }
    public String getGroupId() { return groupId; }
    public String getEntityKey() { return entityKey; }
    public String getOperationKey() { return operationKey; }
}
