// Stand-in for the host platform: app metadata; menus are the stored bos_devportal_appmenu records.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        List<AppMenuInfo> l = new ArrayList<>();
        for (DynamicObject m : Store.select("bos_devportal_appmenu", new QFilter("bizappid", "=", appId).toArray())) {
            l.add(new AppMenuInfo(String.valueOf(m.getPkValue()), m.getString("formid")));
        }
        return l;
    }
}
