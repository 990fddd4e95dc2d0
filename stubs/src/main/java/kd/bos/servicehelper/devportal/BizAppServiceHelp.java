// Stand-in for the host platform: the app an entity / form belongs to (top-level "app" of its definition).
package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.Meta;

public final class BizAppServiceHelp {
    private BizAppServiceHelp() {
    }

    /** The app id of the definition, or null. */
    public static String getAppIdByFormNum(String formNum) {
        JSONObject j = Meta.json(formNum);
        return j == null ? null : j.getString("app");
    }
}
