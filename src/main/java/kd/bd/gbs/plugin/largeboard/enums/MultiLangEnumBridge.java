/*
 * The constructor keeps none of its arguments, so instances hold no state.
 */
package kd.bd.gbs.plugin.largeboard.enums;

/**
 * 枚举的多语言名称：默认文本、资源标识和资源所属工程。本工程只构造它，不读回名称
 */
public class MultiLangEnumBridge {

    public MultiLangEnumBridge(String defaultText, String resourceId, String bundle) {
    }
}
