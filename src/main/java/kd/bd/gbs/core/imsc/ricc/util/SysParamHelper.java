package kd.bd.gbs.core.imsc.ricc.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The parameters of the implementation config centre, read from its parameter record (ricc_initconfig).
 */
public class SysParamHelper {

    /** The one parameter record. */
    public static final long INIT_CONFIG_ID = 1367275628033736704L;

    private static final String INIT_CONFIG = "ricc_initconfig";

    /** Without a parameter record, one transfer carries at most this many records. */
    private static final int DEFAULT_PACK_DATA_LIMIT = 500;

    private SysParamHelper() {
    }

    /**
     * The most records one add to a transfer package may carry.
     */
    public static int getPackDataLimit() {
        DynamicObject config = getInitConfig();
        return config == null ? DEFAULT_PACK_DATA_LIMIT : config.getInt("batchpackcount");
    }

    /**
     * Whether the import template is switched on; adding to a package and fast transfer need it.
     */
    public static boolean isOpenImportTemplateId() {
        DynamicObject config = getInitConfig();
        return config != null && config.getBoolean("openimporttemplate");
    }

    public static String getImportTemplateTips() {
        return ResManager.loadKDString("未开启引入模板，无法添加到传输包，请联系管理员在（参数设置）中开启引入模板。",
                "SysParamHelper_0", "bd-gbs-plugin");
    }

    /**
     * Hover tips on a transfer button that is locked: the environment does not allow adding to a package, or
     * the object does not support it. An unlocked button gets none.
     */
    public static void setBtnLockTips(BarItemAp item, boolean canAddPacket, boolean supportAddToPacket) {
        String content;
        if (!canAddPacket) {
            content = ResManager.loadKDString("当前环境不支持添加到传输包，按钮被锁定，如需添加到传输包请到“实施配置中心>基础设置>参数设置”修改环境管控配置策略。",
                    "SysParamHelper_1", "bd-gbs-plugin");
        } else if (!supportAddToPacket) {
            content = ResManager.loadKDString("当前对象不支持添加到传输包，按钮被锁定。", "SysParamHelper_2", "bd-gbs-plugin");
        } else {
            return;
        }
        Tips tips = new Tips();
        tips.setContent(new LocaleString(content));
        tips.setType("text");
        tips.setShowIcon(false);
        tips.setTriggerType("hover");
        item.setCtlTips(tips);
    }

    private static DynamicObject getInitConfig() {
        return BusinessDataServiceHelper.loadSingleFromCache(INIT_CONFIG_ID, INIT_CONFIG);
    }
}
