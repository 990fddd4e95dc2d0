package kd.bd.gbs.core.imsc.ricc.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Opens the forms of the implementation config centre.
 */
public class FormOpenUtil {

    /** The add-to-transfer-package form. */
    public static final String ADD_PACKET_FORM = "ricc_addpacket";

    /** The fast transfer form. */
    public static final String ADD_TRANSFER_FORM = "ricc_fasttransfer";

    /** Custom param of both forms: the rows to transfer (JSON list of primaryKeyValue, number, name, formID). */
    public static final String SELECTED_ROWS = "selectedRows";

    private FormOpenUtil() {
    }

    /**
     * Opens the add-to-package form for the rows as a dialog of the view, under the page pageId. It returns
     * "success" under the action "addPacketClose" to the plug-in named pluginName.
     */
    public static void openAddPacketForm(ListSelectedRowCollection rows, String pageId, Map<String, Object> params,
            IFormView view, String pluginName) {
        view.showForm(packetForm(ADD_PACKET_FORM, rows, pageId, params, new CloseCallBack(pluginName, "addPacketClose")));
    }

    /**
     * Opens the fast transfer form for the rows, as openAddPacketForm does; it closes under "addTransferClose".
     */
    public static void openAddTransferForm(ListSelectedRowCollection rows, String pageId, Map<String, Object> params,
            IFormView view, String pluginName) {
        view.showForm(packetForm(ADD_TRANSFER_FORM, rows, pageId, params, new CloseCallBack(pluginName, "addTransferClose")));
    }

    private static FormShowParameter packetForm(String formId, ListSelectedRowCollection rows, String pageId,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setParentPageId(pageId);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        parameter.setCustomParam(SELECTED_ROWS, SerializationUtils.toJsonString(rows));
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /**
     * A list of the entity billFormId in the list form formId, filtered; a non-blank caption and app id are set.
     */
    public static ListShowParameter listShowParameter(String billFormId, String formId, ShowType showType,
            Map<String, Object> params, List<QFilter> filters, String caption, String appId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        parameter.getListFilterParameter().getQFilters().addAll(filters);
        if (caption != null && !caption.trim().isEmpty()) {
            parameter.setCaption(caption);
        }
        if (appId != null && !appId.trim().isEmpty()) {
            parameter.setAppId(appId);
        }
        return parameter;
    }
}
