/*
 * Acquires and releases a data lock for an id, entity and operation, opening a new DataMutex for
 * each call and closing it before returning. The three-argument request builds the group as "op_"
 * plus the operation key, so "save" gives "op_save".
 */
package kd.bd.gbs.plugin.largeboard.helper;

import java.io.IOException;

import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexFactory;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MutexServiceHelper {
	public static boolean request(String id, String entityKey, String opKey) {
		String group = "op_" + opKey;
		return request(id, group, entityKey, opKey);
	}

	public static boolean request(String id, String group, String entityKey, String opKey) {

		DataMutex dataMutex = MutexFactory.createDataMutex();
		try {
			return dataMutex.require(id, group, entityKey, opKey, true);
		} finally {
			try {
				// A failure to close is ignored, so the lock result is still returned.
				dataMutex.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static boolean release(String id, String entityKey, String operationKey) {

		DataMutex dataMutex = MutexFactory.createDataMutex();
		try {
			return dataMutex.release(id, entityKey, operationKey);
		} finally {
			try {
				dataMutex.close();
			} catch (IOException ignored) {
			}
		}
	}
}
