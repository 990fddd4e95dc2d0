package kd.bd.gbs.core.flow.common.util;

import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bd.gbs.core.flow.common.Enum.FlowCardJumpTypeEnum;
import kd.bd.gbs.core.flow.common.Enum.FlowCardMethodTypeEnum;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Form helpers of the flow graph: messages to the graph control and the checks and choices of the editor.
 */
public final class FlowCardFormUtil {

    /** The key of the flow graph control on the editor and on the card. */
    private static final String KEY_CUSFLOW = "cusflow";

    private FlowCardFormUtil() {
    }

    /**
     * Sends a method call to the graph control of the view: {globalId, method, data, message, success, extData}.
     */
    public static void setDataToCustomCtl(IFormView view, String globalId, FlowCardMethodTypeEnum method, JSONObject data,
                                          String message, boolean success, JSONObject extData) {
        JSONObject msg = new JSONObject().fluentPut("globalId", globalId).fluentPut("method", method.getMethod())
                .fluentPut("data", data).fluentPut("message", message).fluentPut("success", success).fluentPut("extData", extData);
        CustomControl control = view.getControl(KEY_CUSFLOW);
        control.setData(msg);
    }

    /**
     * Whether another flow scheme than flowId (any, when it is null) already has the name in data.graphData.name.
     */
    public static boolean isExsitScheme(Long flowId, JSONObject argsJson) {
        String name = argsJson.getJSONObject("data").getJSONObject("graphData").getString("name");
        QFilter filter = new QFilter("name", "=", name);
        if (flowId != null) {
            filter.and("id", "!=", flowId);
        }
        return QueryServiceHelper.exists("gbs_flowscheme", filter.toArray());
    }

    /** The model types of the forms a node of jump type OTHER may open. */
    public static List<String> getOthereJumpType() {
        return Collections.singletonList(FlowCardJumpTypeEnum.OTHER.getModelType());
    }

    /** The model type of the forms a node of the jump type opens (null for APP, LINK and unknown types). */
    public static String getJumpModelType(String jumpType) {
        for (FlowCardJumpTypeEnum type : FlowCardJumpTypeEnum.values()) {
            if (type.getJumpType().equals(jumpType)) {
                return type.getModelType();
            }
        }
        return null;
    }
}
