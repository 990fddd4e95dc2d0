// Stand-in for the integration cloud's flow service: the state of a flow instance, from its stored record (isc_flow_instance).
package kd.bos.standin.apps;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

/** Registered as isc/iscb/IscFlowService. */
public class IscFlowService {
    /** {state, output: the instance's output variables (its stored JSON object)}; empty output for an unknown instance. */
    public Map<String, Object> getState(Object instanceId) {
        DynamicObject flow = Store.get("isc_flow_instance", instanceId);
        String output = flow == null ? "" : flow.getString("output");
        Map<String, Object> state = new HashMap<>();
        state.put("state", flow == null ? null : flow.getString("state"));
        state.put("output", output == null || output.isEmpty() ? new HashMap<String, Object>() : JSON.parseObject(output));
        return state;
    }
}
