// Stand-in for the host platform: an app, as kd.bos.entity.AppMetadataCache reads it from the stored bos_devportal_bizapp records.
package kd.bos.entity;

public class AppInfo {
    private String appId;
    private String cloudNum;

    public String getAppId() { return appId; }
    public String getId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getCloudNum() { return cloudNum; }
    public void setCloudNum(String cloudNum) { this.cloudNum = cloudNum; }
}
