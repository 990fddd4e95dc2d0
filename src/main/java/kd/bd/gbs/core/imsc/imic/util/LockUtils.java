package kd.bd.gbs.core.imsc.imic.util;

import java.io.IOException;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mutex.DataMutex;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Network locks on a record (group, entity, id) held by the current user.
 */
public class LockUtils {

    /**
     * Takes the lock for the current user; false when another user holds it.
     */
    public static boolean requireLock(String id, String group, String entityKey, String opKey) {
        try (DataMutex mutex = DataMutex.create()) {
            return mutex.require(id, group, entityKey, opKey, true);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when another user holds the lock: the view then shows tipFormat with that user's name.
     */
    public static boolean checkLock(String id, String group, String entityKey, IFormView view, String tipFormat) {
        Map<String, String> info;
        try (DataMutex mutex = DataMutex.create()) {
            info = mutex.getLockInfo(id, group, entityKey);
        } catch (IOException e) {
            return false;
        }
        String holder = info == null ? null : info.get("userid");
        if (holder == null || holder.equals(String.valueOf(RequestContext.get().getCurrUserId()))) {
            return false;
        }
        DynamicObject user = BusinessDataServiceHelper.loadSingle(Long.valueOf(holder), "bos_user");
        view.showTipNotification(String.format(tipFormat, user == null ? holder : user.getString("name")));
        return true;
    }

    /**
     * Frees the current user's lock.
     */
    public static boolean releaseLock(String id, String group, String entityKey, String opKey) {
        try (DataMutex mutex = DataMutex.create()) {
            return mutex.release(id, entityKey, opKey);
        } catch (IOException e) {
            return false;
        }
    }
}
