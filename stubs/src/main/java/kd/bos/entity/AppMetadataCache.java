// Stand-in for the host platform: apps by number (the stored bos_devportal_bizapp records).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class AppMetadataCache {
    private AppMetadataCache() { }

    /** The app with that number, or null. */
    public static AppInfo getAppInfoByNumber(String number) {
        DynamicObject app = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", new QFilter[]{new QFilter("number", "=", number)});
        return app == null ? null : new AppInfo(String.valueOf(app.getPkValue()));
    }
}
