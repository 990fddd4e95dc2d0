// Stand-in for the host platform: the list export task; run() writes the rows of getAllPkIds() to a file.
package kd.bos.mvc.export;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Store;

public class ExportDataTask {
    private ListView list;
    private Map<String, Object> params;

    /** Binds the task to the list it exports from and to the export dialog's parameters. */
    public void init(ListView list, Map<String, Object> params) {
        this.list = list;
        this.params = params;
    }

    public Map<String, Object> getParams() { return params; }
    public String getEntityNumber() { return list.getEntityId(); }
    public BillList getBillList() { return list.getControl("billlistap"); }

    /** The ids to export: the list's selected rows. */
    protected List<Object> getAllPkIds() {
        return new ArrayList<>(Arrays.asList(list.getSelectedRows().getPrimaryKeyValues()));
    }

    /**
     * Loads the records of getAllPkIds() in that order, raises the list plug-ins' afterQueryOfExport, then writes
     * the rows, one JSON object (field -> value, references as ids, entries left out) a line, to a temp file.
     * Returns the file's URL.
     */
    public String run() {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : getAllPkIds()) {
            DynamicObject o = Store.get(getEntityNumber(), pk);
            if (o != null) {
                rows.add(o);
            }
        }
        DynamicObject[] values = rows.toArray(new DynamicObject[0]);
        AfterQueryOfExportEvent e = new AfterQueryOfExportEvent(list, values);
        list.raise(p -> p.afterQueryOfExport(e));
        StringBuilder out = new StringBuilder();
        for (DynamicObject o : values) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
                Object v = o.get(p.getOrdinal());
                if (!(v instanceof DynamicObjectCollection)) {
                    m.put(p.getName(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof LocaleString ? v.toString() : v);
                }
            }
            out.append(JSON.toJSONString(m, SerializerFeature.WriteMapNullValue)).append('\n');
        }
        return CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(getEntityNumber() + ".txt", out.toString().getBytes(StandardCharsets.UTF_8), 3600 * 1000);
    }
}
