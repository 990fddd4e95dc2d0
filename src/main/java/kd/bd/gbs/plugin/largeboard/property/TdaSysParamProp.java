/*
 * Gathers a set of string keys as shared constants so that every caller uses the same spelling.
 * The class holds no state and has no methods.
 */
package kd.bd.gbs.plugin.largeboard.property;

public class TdaSysParamProp {
    /**
     * The constant names add underscores that the values lack, so CACHE_TIME maps to cachetime.
     * When tracing where a key is used, search for the literal value as well as the constant name.
     */
    public static final String CACHE_TIME = "cachetime";
    public static final String SNAP_LEVEL = "snaplevel";
    public static final String ORG_BATCH_COUNT = "orgbatchcount";
    public static final String CORE_THREAD_COUNT = "corethreadcount";
    public static final String MAX_THREAD_COUNT = "maxthreadcount";
    public static final String ISDETAILLOGENABLE = "isdetaillogenable";
    public static final String DETAIL_STORE_TYPE = "detailstoretype";
    public static final String ISDETAILDATASTORE = "isdetaildatastore";
    public static final String IS_QUERY_DATA_CACHE = "isquerydatacache";
    public static final String CACHE_MAX_DATA_SIZE = "cachemaxdatasize";
    public static final String QUERY_DATA_CACHE_TIME = "querydatacachetime";
    public static final String IS_OPEN_SETTLE = "isopensettle";
    public static final String TRANS_DETAIL_THRESHOLD = "transdetailthreshold";
    public static final String IS_TDA_LOG_ENABLE = "istdalogenable";

}
