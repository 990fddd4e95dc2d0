// Stand-in for the host platform: creates data mutexes.
package kd.bos.mutex.impl;

import kd.bos.mutex.DataMutex;

public final class MutexFactory {
    private MutexFactory() { }

    public static DataMutex createDataMutex() { return DataMutex.create(); }
}
