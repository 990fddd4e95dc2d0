// Stand-in for the host platform: apps from the bos_devportal_bizapp records (filled from the definitions' "app").
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;

public final class AppMetadataCache {
    private AppMetadataCache() { }

    /** The app with that id (the stand-in's app ids are their numbers), or null. */
    public static AppInfo getAppInfo(String appId) {
        return info(app(appId));
    }

    public static String getAppNumberById(String appId) {
        DynamicObject app = app(appId);
        return app == null ? null : app.getString("number");
    }

    /** The app with that number, or null. */
    public static AppInfo getAppInfoByNumber(String number) {
        return info(BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", new QFilter[]{new QFilter("number", "=", number)}));
    }

    private static DynamicObject app(String appId) {
        return appId == null ? null : Store.get("bos_devportal_bizapp", appId);
    }

    private static AppInfo info(DynamicObject app) {
        if (app == null) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.setAppId(app.getString("id"));
        info.setCloudNum(app.getString("cloud"));
        return info;
    }

    /** The app's menus: the stored bos_appmenu records of the app. */
    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        List<AppMenuInfo> l = new ArrayList<>();
        for (DynamicObject m : Store.select("bos_appmenu", new QFilter("bizapp", "=", appId).toArray())) {
            l.add(new AppMenuInfo(String.valueOf(m.getPkValue()), m.getString("formid")));
        }
        return l;
    }
}
