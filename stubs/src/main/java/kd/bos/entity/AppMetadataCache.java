// Stand-in for the host platform: apps from the bos_devportal_bizapp records (filled from the definitions' "app").
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public final class AppMetadataCache {
    private AppMetadataCache() { }

    /** The app with that id (the stand-in's app ids are their numbers), or null. */
    public static AppInfo getAppInfo(String appId) {
        DynamicObject app = appId == null ? null : Store.get("bos_devportal_bizapp", appId);
        if (app == null) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.setAppId(app.getString("id"));
        return info;
    }
}
