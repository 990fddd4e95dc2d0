// Stand-in for the host platform: what to open (form id, custom params, callback, style).
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what to open in mutable fields; custom params are one live map, and setting it to null
 * swaps in a fresh empty map, so customParams is never null.
 */
public class FormShowParameter {
    private String formId;
    private String pageId;
    private String appId;
    private String caption;
    private String rootPageId;
    private String parentPageId;
    private String checkRightAppId;
    private Map<String, Object> customParams = new HashMap<>();
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private String parentFormId;
    private kd.bos.bill.OperationStatus status;

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParams(Map<String, Object> params) { this.customParams = params == null ? new HashMap<>() : params; }
    public Object getCustomParam(String key) { return customParams.get(key); }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
    public OpenStyle getOpenStyle() { return openStyle; }
    public String getParentFormId() { return parentFormId; }
    public void setParentFormId(String parentFormId) { this.parentFormId = parentFormId; }
    public kd.bos.bill.OperationStatus getStatus() { return status; }
    public void setStatus(kd.bos.bill.OperationStatus status) { this.status = status; }
    public String getRootPageId() { return rootPageId; }
    public void setRootPageId(String rootPageId) { this.rootPageId = rootPageId; }
    public String getParentPageId() { return parentPageId; }
    public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }
    public String getCheckRightAppId() { return checkRightAppId; }
    public void setCheckRightAppId(String checkRightAppId) { this.checkRightAppId = checkRightAppId; }
}
