package kd.bd.gbs.core.imsc.imic.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * Opens the configuration page of an initialisation task item.
 */
public class OpenPageUtil {

    /**
     * Opens map's formnumber from map's view in a new tab, under map's appNumber (else appId), with map's
     * parameter as custom parameters and its caption; opentype "list" opens the form's list instead.
     */
    @SuppressWarnings("unchecked")
    public static void openConfigPage(String appId, Map<String, Object> map) {
        IFormView view = (IFormView) map.get("view");
        String formNumber = (String) map.get("formnumber");
        FormShowParameter parameter;
        if ("list".equals(map.get("opentype"))) {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setBillFormId(formNumber);
            parameter = listParameter;
        } else {
            parameter = new FormShowParameter();
            parameter.setFormId(formNumber);
        }
        String appNumber = (String) map.get("appNumber");
        parameter.setAppId(appNumber == null ? appId : appNumber);
        Map<String, Object> customParams = (Map<String, Object>) map.get("parameter");
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
            parameter.setCaption((String) customParams.get("caption"));
        }
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
