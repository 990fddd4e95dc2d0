// Stand-in for a data-service plug-in of the treasury analysis app (an IDataSnapExecute): the stored tda_diagramdata rows.
package kd.bos.standin.apps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bd.gbs.plugin.largeboard.api.IDataSnapExecute;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TdaDiagramDataPlugin implements IDataSnapExecute {

    /** The rows up to the page's query date (all rows when the page gives none). */
    @Override
    public DataSet data(Map<String, Object> para, QFilter[] qFilter, Object... args) {
        Object queryDate = para.get("querydate");
        QFilter[] filters = queryDate instanceof Date ? new QFilter("bizdate", "<=", queryDate).toArray() : null;
        return QueryServiceHelper.queryDataSet(getClass().getName(), "tda_diagramdata", "dim, amount, bizdate", filters, null);
    }

    /** [field, caption, Qing type number]; qingsort is numbered by the caller. */
    public List<Object[]> getColumnItems() {
        List<Object[]> l = new ArrayList<>();
        l.add(new Object[]{"qingsort", "序号", QingFieldType.Int.toNumber()});
        l.add(new Object[]{"dim", "类别", QingFieldType.String.toNumber()});
        l.add(new Object[]{"amount", "金额", QingFieldType.Number.toNumber()});
        l.add(new Object[]{"bizdate", "日期", QingFieldType.Date.toNumber()});
        return l;
    }

    public Object translateCellDisplay(String field, Object value, Row row) {
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : value;
    }

    /** The chart's subtitle shows the query date. */
    @Override
    public Map<String, Object> getDiagramParams(Map<String, Object> para) {
        Object queryDate = para.get("querydate");
        return queryDate instanceof Date
            ? Collections.singletonMap("content.title.subtext", new SimpleDateFormat("yyyy-MM-dd").format((Date) queryDate)) : null;
    }

    @Override
    public String getShowFormId() {
        return "tda_dataservicequery";
    }

    /** The report opens with the clicked data and the data service. */
    @Override
    public void updateShowFormParam(FormShowParameter showParameter, JSONObject data, IPageCache newCache, Map<String, Object> params) {
        if (data != null) {
            showParameter.getCustomParams().putAll(data);
        }
        showParameter.setCustomParam("dataservice", params.get("dataServiceId"));
    }

    public Boolean refreshFromHome() {
        return Boolean.FALSE;
    }

    /** The mobile report, with the clicked data. */
    public FormShowParameter getFormShowParameter(JSONObject data, IPageCache cache, Map<String, Object> params, boolean isMobile) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(isMobile ? getShowFormId() + "_m" : getShowFormId());
        if (data != null) {
            p.getCustomParams().putAll(data);
        }
        return p;
    }
}
