// Stand-in for the host platform: an app of the app registry (its number and cloud).
package kd.bos.entity;

public class AppInfo {
    private final String number;
    private final String cloudNum;

    public AppInfo(String number, String cloudNum) {
        this.number = number;
        this.cloudNum = cloudNum;
    }

    public String getNumber() { return number; }
    public String getCloudNum() { return cloudNum; }
}
