// Stand-in for the host platform: new ids from the stand-in store's one counter.
package kd.bos.servicehelper;

import kd.bos.standin.Store;

public final class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return Store.newId();
    }
}
