// Stand-in for the host platform: the ISV (developer) of this environment; its id is the setting standin.isv (default standin).
package kd.bos.servicehelper;

public final class ISVServiceHelper {
    private ISVServiceHelper() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("standin.isv", "standin"));
    }

    public static class ISVInfo {
        private final String id;

        public ISVInfo(String id) { this.id = id; }
        public String getId() { return id; }
    }
}
