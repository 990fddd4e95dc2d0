package kd.bd.gbs.core.flow.business;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Reads and writes flow graphs. A graph is stored as a gbs_flowscheme (id, number, name, ispreset, app and the
 * rest of the graph JSON in "graph") with one gbs_flownode per element of the graph's "nodes", stored in order.
 */
public final class BusinessFlowCardServiceHelper {

    private static final String SCHEME = "gbs_flowscheme";
    private static final String NODE = "gbs_flownode";
    private static final String NODES = "nodes";

    private BusinessFlowCardServiceHelper() {
    }

    /** The graph of a flow scheme; empty when there is no such scheme. */
    public static JSONObject getFlowConfig(Long flowId) {
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(flowId, SCHEME);
        return scheme == null ? new JSONObject() : toGraph(scheme);
    }

    /** The graphs of the flow schemes in the order of the ids; ids of missing schemes are skipped. */
    public static JSONArray getFlowConfigArray(List<Long> flowIds) {
        JSONArray graphs = new JSONArray();
        for (Long flowId : flowIds) {
            DynamicObject scheme = BusinessDataServiceHelper.loadSingle(flowId, SCHEME);
            if (scheme != null) {
                graphs.add(toGraph(scheme));
            }
        }
        return graphs;
    }

    /**
     * Saves a graph as the flow scheme flowId, or as a new one under the app when flowId is null, and replaces its
     * nodes. Returns the scheme's id; null when nothing is saved (no graph, or flowId names no scheme).
     */
    public static Long saveFlowConfig(Long flowId, String appId, JSONObject graphData) {
        DynamicObject scheme = flowId == null ? null : BusinessDataServiceHelper.loadSingle(flowId, SCHEME);
        if (graphData == null || flowId != null && scheme == null) {
            return null;
        }
        if (scheme == null) {
            scheme = BusinessDataServiceHelper.newDynamicObject(SCHEME);
            scheme.set("id", DBServiceHelper.genGlobalLongId());
            scheme.set("bizapp", appId);
        }
        Long id = scheme.getLong("id");
        JSONObject graph = (JSONObject) graphData.clone();
        JSONArray nodes = graph.getJSONArray(NODES);
        String number = graph.getString("number");
        scheme.set("number", number == null || number.trim().isEmpty() ? String.valueOf(id) : number);
        OrmLocaleValue name = scheme.get("name") == null ? new OrmLocaleValue() : (OrmLocaleValue) scheme.get("name");
        name.setLocaleValue(graph.getString("name"));
        scheme.set("name", name);
        for (String key : new String[]{"id", "number", "name", "ispreset", NODES}) {
            graph.remove(key);
        }
        scheme.set("graph", graph.toJSONString());
        SaveServiceHelper.save(new DynamicObject[]{scheme});

        DeleteServiceHelper.delete(NODE, new QFilter("flowscheme", "=", id).toArray());
        List<DynamicObject> rows = new ArrayList<>();
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(NODE);
            row.set("flowscheme", scheme);
            row.set("nodeid", node.getString("id"));
            row.set("data", node.toJSONString());
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        return id;
    }

    private static JSONObject toGraph(DynamicObject scheme) {
        String stored = scheme.getString("graph");
        JSONObject graph = stored == null || stored.trim().isEmpty() ? new JSONObject() : JSON.parseObject(stored);
        graph.put("id", scheme.getPkValue());
        graph.put("number", scheme.getString("number"));
        graph.put("name", scheme.getString("name"));
        graph.put("ispreset", scheme.getBoolean("ispreset"));
        JSONArray nodes = new JSONArray();
        for (DynamicObject row : BusinessDataServiceHelper.load(NODE, "data", new QFilter("flowscheme", "=", scheme.getPkValue()).toArray())) {
            nodes.add(JSON.parseObject(row.getString("data")));
        }
        graph.put(NODES, nodes);
        return graph;
    }
}
