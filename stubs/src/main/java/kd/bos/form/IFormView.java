// Stand-in for the host platform: the form view as plug-ins see it (kd.bos.standin.View implements it).
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/**
 * Declares view access, notifications, enabling and visibility, and operation and navigation
 * calls; it carries no behaviour of its own.
 */
public interface IFormView {
    String getPageId();
    String getEntityId();
    IDataModel getModel();
    IPageCache getPageCache();
    FormShowParameter getFormShowParameter();
    <T extends Control> T getControl(String key);
    IFormView getParentView();
    Control getRootControl();
    void updateView(String key);
    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);
    void showTipNotification(String text);
    void showErrorNotification(String text);
    void showSuccessNotification(String text);
    void showTipNotification(String text, int millis);
    void showSuccessNotification(String text, int millis);
    void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener);
    void showLoading(LocaleString text);
    void hideLoading();

    void setEnable(Boolean enabled, String... keys);
    void setEnable(Boolean enabled, int rowIndex, String... keys);
    void setVisible(Boolean visible, String... keys);

    OperationResult invokeOperation(String operateKey);
    OperationResult invokeOperation(String operateKey, OperateOption option);
    void returnDataToParent(Object data);
    void close();
    void sendFormAction(IFormView view);
    IFormView getMainView();
    IFormView getView(String pageId);
    IFormView getViewNoPlugin(String pageId);
    void activate();
    void openUrl(String url);
    void updateView();
}
