package kd.bd.gbs.plugin.largeboard.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;

/**
 * Description 为了完成多数据源查询提供必要指标数据和方法,需要实现本接口,并配置key值
 */
public interface IDataSnapExecute {

    /**
     * 数据服务数据源
     *
     * @param formid ：标识
     * @param schemeid ：方案id
     * @param filter  ：过滤条件
     * @return 数据集：DataSet
     * @throws Exception
     */
    default DataSet data(String formid, String schemeid, QFilter[] filter) throws Exception {
        // Returns null unless overridden, so callers need a null check; only the map-based data
        // method must be implemented.
        return null;
    };

    /**
     * 接口模式（接口配置具体处理逻辑类）
     *
     * @param para   ：数据接口传递参数集
     * @param qFilter：查询参数筛选条件
     * @return 数据集：DataSet
     * @throws Exception
     */
    DataSet data(Map<String,Object> para, QFilter[] qFilter, Object... args) throws Exception;



    /**
     * 返回需要显示项目的formid，只需要提供业务所需要显示的formid
     *
     * @return 显示项目的formid
     */
    default String getShowFormId() {
        // Returns null unless an implementation overrides it.
        return null;
    };

    /**
     * 更新打开弹出项目时传递的显示参数
     *
     * @param showParameter 弹出项目的显示参数
     * @param params 参数集
     */
    default void updateShowFormParam(FormShowParameter showParameter, JSONObject Adata, IPageCache newCache,
                                     Map<String,Object> params){}


    /**
     * 获取指定报表对应的查询/打开项目所需要的参数-不同业务返回的参数有差异
     *
     * @param para 参数集
     * @return 报表参数
     */
    default Map<String, Object> getDiagramParams(Map<String,Object> para) {
        // Returns null unless overridden, so callers must not assume a parameter map.
        return null;
    }


}
