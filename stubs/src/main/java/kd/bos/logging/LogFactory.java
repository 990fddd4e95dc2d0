// Stand-in for the host platform: gives loggers.
package kd.bos.logging;

public final class LogFactory {
    private static final Log LOG = new Log();

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return LOG;
    }

    public static Log getLog(String name) {
        return LOG;
    }
}
