// Stand-in for the host platform: the result of an upgrade service (success, error text, log level).
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success = true;
    private String errorInfo;
    private String el;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public String getEl() { return el; }
    public void setEl(String el) { this.el = el; }
}
