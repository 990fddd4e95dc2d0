// Stand-in for the host platform: releases a data lock taken for an operation.
package kd.bos.form.operate;

import kd.bos.standin.Locks;

public final class MutexHelper {
    private MutexHelper() { }

    public static boolean release(String entityKey, String operationKey, String id) { return Locks.release(id, entityKey, operationKey); }
}
