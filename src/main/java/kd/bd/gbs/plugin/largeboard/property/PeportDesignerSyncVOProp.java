package kd.bd.gbs.plugin.largeboard.property;

/**
 * 同步到缓存的大屏组件：与缓存中的图表（GptAnlsDiaGramProp）同为名称、类型、分类和数据集
 */
public class PeportDesignerSyncVOProp extends GptAnlsDiaGramProp {
}
