package kd.bd.gbs.plugin.largeboard.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言名称：默认文本、资源标识和资源所属工程
 */
public class MultiLangEnumBridge {

    private String defaultText;
    private String resourceId;
    private String bundle;

    public MultiLangEnumBridge(String defaultText, String resourceId, String bundle) {
        this.defaultText = defaultText;
        this.resourceId = resourceId;
        this.bundle = bundle;
    }

    public String loadKDString() {
        return ResManager.loadKDString(defaultText, resourceId, bundle);
    }
}
