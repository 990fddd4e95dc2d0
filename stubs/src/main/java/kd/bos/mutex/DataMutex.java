// Stand-in for the host platform: data mutex over the stand-in's lock table; closing it does not release its locks.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.standin.Locks;

public class DataMutex implements Closeable {

    public static DataMutex create() { return new DataMutex(); }

    public boolean require(MutexLockInfo info) {
        return Locks.require(info.getId(), info.getGroupId(), info.getEntityKey(), info.getOperationKey());
    }

    public boolean require(String id, String group, String entityKey, String opKey, boolean isStrict) {
        return Locks.require(id, group, entityKey, opKey);
    }

    public boolean release(String id, String entityKey, String opKey) { return Locks.release(id, entityKey, opKey); }

    public Map<String, String> getLockInfo(String id, String group, String entityKey) { return Locks.info(id, group, entityKey); }

    @Override
    public void close() throws IOException {
    }
}
